/*
 * Static entry points around the bound billing service. A purchase starts in
 * PurchaseInitialisationListener, and the activity passes the result here when
 * isPurchaseActivityResult matches. finalizePurchase registers the purchase with the server,
 * consumes it only after a successful registration, and hands the site's callback URL to the
 * activity's intent. asyncWorkUnconsumedPurchases does the same registration for purchases left
 * from earlier runs, and destroy unbinds when done.
 */
package de.pelsavia.framework.module.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.webapp.oon.R;

/**
 * Entry to Google Play's in-app billing (API version 3): unconsumed purchases, the end of a purchase
 * flow, the binding's end.
 */
public class Service {

    /** Request code of the purchase flow's activity. */
    static final int PURCHASE_REQUEST_CODE = 1001;

    /** Play's response code when billing is unavailable. */
    static final int BILLING_UNAVAILABLE = 3;

    /** The callback of the purchase flow that is running, set when its activity starts. */
    static InAppCallbackData inAppCallbackData = null;

    private static final Logger LOGGER = Logger.getLogger(Service.class);

    /** The Play item type ("inapp" or "subs") the site asks for; null for any other. */
    public static String getItemType(String type) {
        // For example, "inapp" comes back as is, while "INAPP" or null gives null; calling equals
        // on the literal keeps a null type from throwing.
        return "inapp".equals(type) || "subs".equals(type) ? type : null;
    }

    public static boolean isGooglePlayInstalled(Context context) {
        try {
            // Looks up the Play Store's package; if the package is absent the lookup throws, which
            // becomes the false answer.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Releases the billing service if it is bound. */
    public static void destroy() {
        try {
            // unbind throws UnsupportedOperationException when nothing is bound, so calling
            // destroy twice only logs.
            ServiceConnection.getInstance().unbind();
        } catch (UnsupportedOperationException e) {
            LOGGER.debug("Kein Billing-Service gebunden");
        }
    }

    public static boolean isPurchaseActivityResult(int requestCode) {
        return requestCode == PURCHASE_REQUEST_CODE;
    }

    /**
     * The purchase flow's result: a bought item is registered with the fCMS and only then consumed;
     * the site's callback URL is loaded when the screen resumes.
     */
    public static void finalizePurchase(int requestCode, int resultCode, Intent data, Activity activity) {
        int response = getResponseCodeFromBundle(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        // A purchase is built only for RESULT_OK, code 0 and present purchase data; a cancelled
        // flow, with resultCode RESULT_CANCELED, logs and skips straight to the callback handling.
        Purchase purchase = resultCode == Activity.RESULT_OK && response == 0 && purchaseData != null
                ? Purchase.create(data.getStringExtra("INAPP_DATA_SIGNATURE"), purchaseData) : null;
        if (purchase == null) {
            LOGGER.error("Kauf nicht abgeschlossen (" + resultCode + ", " + response + ")");
        } else if (!new PaymentWebservice().registerPurchase(purchase, false).isSuccess()) {
            LOGGER.error("Der Kauf " + purchase + " konnte nicht am fCMS registriert werden");
            SystemInterface.showToast(activity, activity.getString(R.string.billing_registration_failed), Toast.LENGTH_LONG);
        } else {
            // Consuming needs its own binding, made through the application context so it does not
            // depend on the activity's lifetime.
            ServiceConnection.runListener(activity.getApplicationContext(), new ServiceListener() {
                @Override
                public void onConnectionError(int responseCode, Context context) {
                    LOGGER.error("Konsumieren von " + purchase + " nicht möglich (" + responseCode + ")");
                }

                @Override
                public void onConnected(IInAppBillingService billingService, Context context) {
                    new Client().consumePurchase(billingService, purchase, context.getPackageName());
                }
            });
        }
        // Taken and cleared on every path, so a failed or cancelled flow never carries its
        // callback over into the next purchase.
        InAppCallbackData callbackData = inAppCallbackData;
        inAppCallbackData = null;
        if (callbackData != null && !TextUtils.isEmpty(callbackData.getCallbackUrl())) {
            // Only a non-empty URL is passed on, as an extra on the activity's current intent, for
            // the activity to read later.
            activity.getIntent().putExtra("urlToLoadInMainBrowser", callbackData.getCallbackUrl());
        }
    }

    /** Registers every purchase Play still holds unconsumed with the fCMS, then consumes it. */
    public static void asyncWorkUnconsumedPurchases(Context context) {
        ServiceConnection.runListener(context, new UnconsumedPruchaseListener());
    }

    /** RESPONSE_CODE of a billing answer: missing means 0 (OK), no answer 6 (error). */
    public static int getResponseCodeFromBundle(Bundle bundle) {
        // Any Number type is accepted, so an Integer or a Long code both convert; a value of
        // another type counts as 0, like a missing one.
        Object code = bundle == null ? 6 : bundle.get("RESPONSE_CODE");
        return code instanceof Number ? ((Number) code).intValue() : 0;
    }
}
