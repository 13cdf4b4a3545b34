/*
 * Runs once ServiceConnection has bound the billing service. It asks Play for a buy intent for the
 * productId query parameter of the site's URL and launches it from the activity with
 * PURCHASE_REQUEST_CODE. The activity's result handling can then recognise the result and pass it
 * to Service.finalizePurchase. The callback data is placed in Service.inAppCallbackData just
 * before launch, and any failure ends in a toast instead.
 */
package de.pelsavia.framework.module.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.webapp.oon.R;

/**
 * Starts Play's purchase flow for the item the site's purchase URL names (parameter productId); its
 * result comes back to the activity (Service.finalizePurchase).
 */
public class PurchaseInitialisationListener extends BasicClass implements ServiceListener {

    private final Activity activity;

    private final Uri uri;

    private final InAppCallbackData callbackData;

    public PurchaseInitialisationListener(Activity activity, Uri uri, InAppCallbackData callbackData) {
        this.activity = activity;
        this.uri = uri;
        this.callbackData = callbackData;
    }

    @Override
    public void onConnectionError(int responseCode, Context context) {
        getLogger().error("Kein Kauf möglich (" + responseCode + "): " + uri);
        SystemInterface.showToast(activity, activity.getString(R.string.billing_unavailable), Toast.LENGTH_LONG);
    }

    @Override
    public void onConnected(IInAppBillingService billingService, Context context) {
        try {
            // 3 is the billing API version that Service targets, and the empty last argument is
            // the developer payload.
            Bundle buyIntent = billingService.getBuyIntent(3, context.getPackageName(),
                    uri.getQueryParameter("productId"), callbackData.getItemType(), "");
            int response = Service.getResponseCodeFromBundle(buyIntent);
            // The BUY_INTENT is read only for code 0; a non-zero code or a missing intent both
            // reach the error path with that code.
            PendingIntent pendingIntent = response == 0 ? buyIntent.getParcelable("BUY_INTENT") : null;
            if (pendingIntent == null) {
                onConnectionError(response, context);
                return;
            }
            // Set before launching so it is in place when the result arrives; finalizePurchase
            // takes the value and clears it.
            Service.inAppCallbackData = callbackData;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), Service.PURCHASE_REQUEST_CODE,
                    new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            getLogger().error(e);
            // Remote and intent-sender failures are both reported as BILLING_UNAVAILABLE, so the
            // user sees the same toast.
            onConnectionError(Service.BILLING_UNAVAILABLE, context);
        }
    }
}
