/*
 * A mutable holder whose setters return this, so both fields can be set in one chained expression.
 * A field stays null if never set, and Service.finalizePurchase skips an empty callback URL.
 */
package de.pelsavia.framework.module.billing;

/**
 * What the site gave with a purchase request: the item type and the URL to load once it is done.
 */
public class InAppCallbackData {

    private String callbackUrl;

    private String itemType;

    public InAppCallbackData setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
        return this;
    }

    public InAppCallbackData setItemType(String itemType) {
        this.itemType = itemType;
        return this;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getItemType() {
        return itemType;
    }
}
