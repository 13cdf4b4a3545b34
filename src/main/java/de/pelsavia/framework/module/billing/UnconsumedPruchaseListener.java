/*
 * Handles the ServiceListener callbacks that ServiceConnection issues: on error it only logs the
 * response code, on success it reconciles unconsumed purchases. Each purchase is first registered
 * through PaymentWebservice and consumed at Google Play only after registration succeeded.
 */
package de.pelsavia.framework.module.billing;

import android.content.Context;

import com.android.vending.billing.IInAppBillingService;

import de.pelsavia.framework.utility.BasicClass;

import java.util.ArrayList;

/**
 * Lauscht auf die ServiceConnection und führt den Prozess für die Registrierung der ungeconsumeten Käufe am fCMS durch.
 */
public class UnconsumedPruchaseListener extends BasicClass implements ServiceListener {

    /**
     * Protokolliert einen Verbindungsfehler.
     */
    @Override
    public void onConnectionError(int responseCode, Context context) {
        this.getLogger().error("onConnectionError(" + responseCode + ")");
    }

    /**
     * Registriert die ungeconsumeten Käufe am fCMS
     */
    @Override
    public void onConnected(IInAppBillingService billingService, Context context) {
        // ServiceConnection unbinds the service right after this returns, so billingService must
        // not be kept beyond this call.
        Client client = new Client();
        PaymentWebservice paymentWs = new PaymentWebservice();

        ArrayList<Purchase> purchases = client.getUnconsumedPurchaes(billingService, context.getPackageName());
        this.getLogger().info("Es wurden " + purchases.size() + " nicht konsumierte Käufe gefunden");

        for (Purchase p : purchases) {
            PurchaseRegistrationResult result = paymentWs.registerPurchase(p, true);
            // A purchase whose registration fails is left unconsumed, so it stays among the owned
            // items a later query returns; one that registered but failed to consume is only
            // logged.
            if (!result.isSuccess()) {
                this.getLogger().error("Der Kauf " + p + " konnte nicht am fCMS registriert werden");
            } else {
                if (client.consumePurchase(billingService, p, context.getPackageName())) {
                    this.getLogger().info("Der Kauf " + p + " wurde erfolgreich registriert");
                } else {
                    this.getLogger().error(
                            "Der Kauf " + p + " wurde zwar am fCMS registriert, konnte aber nicht konsumiert werden");
                }
            }
        }
    }
}
