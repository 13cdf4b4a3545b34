/*
 * Holds one purchase as reported by the billing service: the raw JSON, its signature and the
 * product id, developer payload and token parsed from it. create is the factory Client uses for
 * each owned item.
 */
package de.pelsavia.framework.module.billing;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.utility.BasicClass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Diese Klasse enthält die wichtigsten Informationen über einen Kauf
 */
public class Purchase extends BasicClass {

    private String sku;

    private String token;

    private String signature;

    private String developerPayload;

    private String data;

    public String getSku() {
        return this.sku;
    }

    public String getToken() {
        return token;
    }

    public String getSignature() {
        return this.signature;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "{" + this.getSku() + ", " + this.getToken() + "}";
    }

    /**
     * Erzeugt ein Purchase-Object mit den Informationen, welche aus einer Result-Bundle kommen
     *
     * @param signature
     * @param jsonPruchaseInfo
     * @return erzeugter Purchase oder <code>null</code> im Fehlerfall
     */
    public static Purchase create(String signature, String jsonPruchaseInfo) {
        // Signature and raw data are stored before parsing, but a JSONException discards the whole
        // object and returns null.
        Purchase p = new Purchase();
        p.setSignature(signature);
        p.setData(jsonPruchaseInfo);

        try {
            JSONObject purchaseJson = new JSONObject(jsonPruchaseInfo);
            // optString yields an empty string for a missing key, so an absent productId gives sku
            // "". The token comes from "token" and, only when that key is missing, from
            // "purchaseToken": {"productId":"a","purchaseToken":"t"} gives sku "a", token "t" and
            // toString "{a, t}".
            p.setSku(purchaseJson.optString("productId"));
            p.setDeveloperPayload(purchaseJson.optString("developerPayload"));
            p.setToken(purchaseJson.optString("token", purchaseJson.optString("purchaseToken")));
        } catch (JSONException e) {
            Logger.getLogger(Purchase.class.getName()).error(e);
            p = null;
        }

        return p;
    }
}
