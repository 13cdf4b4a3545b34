/*
 * Implemented for each task and handed to ServiceConnection.runListener, which reports back
 * through one of these two methods.
 */
package de.pelsavia.framework.module.billing;

import android.content.Context;

import com.android.vending.billing.IInAppBillingService;

/**
 * Told by ServiceConnection once the billing service is there (usable only during onConnected) or not.
 */
public interface ServiceListener {

    void onConnectionError(int responseCode, Context context);

    void onConnected(IInAppBillingService billingService, Context context);
}
