package de.pelsavia.framework.module.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import de.pelsavia.framework.utility.BasicClass;

/**
 * Baut die Verbindung zum IInAppBillingService auf.
 */
public class ServiceConnection extends BasicClass implements android.content.ServiceConnection {

    private Context context;

    private boolean isBound = false;

    private ServiceListener listener;

    /**
     * Only one connection exists at a time. getInstance binds only while this is null, and
     * unbind() resets it so the next call binds anew.
     */
    private static ServiceConnection instance = null;

    private ServiceConnection(Context context, ServiceListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Wird aufgerufen, wenn der IInappBilling-Service unerwartet disconnected.
     *
     * @param name
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.getLogger().error("Service " + name.toString() + " wurde unerwartet beendet");
        // isBound is cleared but instance stays set, so getInstance(context, listener) returns
        // this object without rebinding until unbind() runs.
        this.isBound = false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.getLogger().debug("Beginne Verbindung mit " + name.toString() + " aufzubauen");

        IInAppBillingService billingService = IInAppBillingService.Stub.asInterface(service);

        // Billing API version 3 with type "inapp". Any non-zero response reports onConnectionError
        // and unbinds.
        try {
            // Billing API Version 3, Produkttyp "inapp"
            int response = billingService.isBillingSupported(3, this.context.getPackageName(),
                    "inapp");
            if (response != 0) {
                this.getLogger().error(
                        "In-App-Billing Version 3"
                                + " für In-App-Käufe wird nicht unterstützt (Response: " + response + ")");

                // error
                this.listener.onConnectionError(response, this.context);

                // unbind the service
                this.unbind();
                return;
            } else {
                this.getLogger().debug(
                        "In-App-Billing Version 3"
                                + " für In-App-Käufe wird unterstützt");
            }

            // we can connect
            this.listener.onConnected(billingService, this.context);

        } catch (RemoteException e) {
            this.getLogger().error(e);
        }

        // Unbinds after the listener returns and also after a RemoteException. The billingService
        // is therefore only usable inside onConnected.
        this.unbind();
    }

    /**
     * Bindet den IInAppBillingService an den aktuellen Context
     */
    private void bind() {
        // setPackage makes the intent explicit, which bindService requires on Android 5.0 and
        // later.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        // If no service matches the intent, nothing is bound and isBound stays false.
        if (this.context == null) {
            this.getLogger().error("Konnte Service nicht binden, da context -> " + this.context);
        } else if (!this.context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {

            // an service is available that mathes the intent, bind to it
            this.isBound = this.context.bindService(serviceIntent, this,
                    android.content.Context.BIND_AUTO_CREATE);
        }

        // Nothing bound means billing is unavailable: the listener hears so, and the next call binds anew.
        if (!this.isBound) {
            instance = null;
            this.listener.onConnectionError(Service.BILLING_UNAVAILABLE, this.context);
        }
    }

    /**
     * Löst den Service vom aktuellen Context
     */
    public void unbind() {
        this.getLogger().debug("Service unbind()");

        if (this.isBound) {
            try {
                this.context.unbindService(this);
            } catch (IllegalArgumentException execption) {
                this.getLogger().info(execption);
            }

            this.isBound = false;

            this.getLogger().debug("Service unbind(): Service war gebunden");
        }

        // Cleared even when nothing was bound, so the next getInstance(context, listener) creates
        // and binds a new connection.
        instance = null;
    }

    public static void runListener(Context context, ServiceListener listener) {
        ServiceConnection.getInstance(context, listener);
    }

    /**
     * Stellt eine ServiceConnection-Instanz zur Verfügung. Hierbei übernimmt diese Klasse bewusst ein Singleton-Pattern
     *
     * @param context
     * @return
     */
    public static ServiceConnection getInstance(Context context, ServiceListener listener) {

        // While an instance exists, a new context and listener are ignored and the existing
        // connection is returned.
        ServiceConnection connection = instance;
        if (connection == null) {
            connection = instance = new ServiceConnection(context, listener);
            connection.bind();
        }

        return connection;
    }

    /**
     * Liever eine bereits bestehende Instanz. Falls noch keine instanziiert wurde (mit der anderen getInstance()-Methode)
     * wird eine Exception geworfen.
     */
    public static ServiceConnection getInstance() throws UnsupportedOperationException {

        if (instance == null) {
            throw new UnsupportedOperationException("ServiceConnection wurde nicht instanziiert");
        }

        return instance;
    }
}
