/*
 * Wraps the two In-App Billing version 3 calls used here, both on an already connected
 * IInAppBillingService and both for product type inapp. getUnconsumedPurchaes turns the
 * owned-items bundle into Purchase objects, and consumePurchase consumes one of them by its token;
 * UnconsumedPruchaseListener calls them in that order.
 */
package de.pelsavia.framework.module.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import de.pelsavia.framework.utility.BasicClass;

import java.util.ArrayList;

/**
 * Encapsualtes eine Google-Play-Cleint-Library
 */
public class Client extends BasicClass {

    /**
     * Liefert alle nicht konsumierten Käufe
     *
     * @param billingService
     * @param appPackageName
     * @return
     */
    public ArrayList<Purchase> getUnconsumedPurchaes(IInAppBillingService billingService, String appPackageName) {

        // Stays empty when the query fails, the bundle lacks either list, or a RemoteException
        // occurs; the method never returns null.
        ArrayList<Purchase> purchases = new ArrayList<Purchase>();

        String continueToken = null;
        do {
            Bundle ownedItems;
            try {
                // Billing API Version 3, Produkttyp "inapp"
                ownedItems = billingService.getPurchases(3, appPackageName,
                        "inapp", continueToken);

                // A response code of 0 is success in the billing API; any other code ends the loop
                // with what was collected so far.
                int response = Service.getResponseCodeFromBundle(ownedItems);
                if (response != 0) {
                    this.getLogger().info("Abfragen der Käufe ist fehlgeschlagen (" + response + ")");
                    break;
                }

                if (!ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") ||
                        !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                    this.getLogger().error("Das Bundle aus getPurchases() ist fehlerhaft");
                    break;
                }

                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The two lists are parallel: entry i of the data list is paired with entry i of
                // the signature list. JSON that Purchase.create cannot parse yields null and is
                // skipped, so the result can be shorter than the list.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);

                    Purchase aPurchase = Purchase.create(signature, purchaseData);
                    if (aPurchase != null) {
                        purchases.add(aPurchase);
                    }
                }

            } catch (RemoteException e) {
                this.getLogger().error(e);
            }
        } while (!TextUtils.isEmpty(continueToken));

        return purchases;
    }

    /**
     * Konsumiert einen übergebenen Kauf
     *
     * @param billingService
     * @param appPackageName
     * @return
     */
    public Boolean consumePurchase(IInAppBillingService billingService, Purchase purchase, String appPackageName) {

        // Returns true only for response 0; an empty or null token, a non-zero response or a
        // RemoteException all leave it false.
        Boolean result = false;
        String token = purchase.getToken();
        String sku = purchase.getSku();

        if (TextUtils.isEmpty(token)) {
            this.getLogger().error(
                    "Das Konsumieren von " + sku + " ist fehlgeschlagen, da kein Token vorhanden ist (" + purchase
                            + ").");
        } else {
            try {
                // Consumption uses only the purchase token; the sku serves only in log messages.
                int response = billingService.consumePurchase(3, appPackageName, token);
                if (response == 0) {
                    this.getLogger().info(sku + " wurde erfolgreich konsumiert");
                    result = true;
                } else {
                    this.getLogger().error("Fehler beim Konsumieren von " + sku + ". " + response);
                }

            } catch (RemoteException e) {
                this.getLogger().error("Remote exception während dem Konsumieren. PurchaseInfo: " + purchase);
            }
        }

        return result;
    }
}
