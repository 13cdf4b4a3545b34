/*
 * Reduces the server's reply to one flag: true only when the reply exists and its success field is
 * true; optBoolean turns a missing success field into false.
 */
package de.pelsavia.framework.module.billing;

import org.json.JSONObject;

/**
 * The fCMS's answer to a purchase registration; no answer counts as failed.
 */
public class PurchaseRegistrationResult {

    private final boolean success;

    public PurchaseRegistrationResult(JSONObject answer) {
        this.success = answer != null && answer.optBoolean("success");
    }

    public boolean isSuccess() {
        return success;
    }
}
