package de.pelsavia.framework.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.pelsavia.framework.utility.StringUtilities;
import de.pelsavia.framework.utility.web.NetworkHandler;

/**
 * Prüft den Verbindungsstatus und aktualisiert ihn in den GlobalStates<br>
 * Die Netzwerk-Informationen werden zusätzlich manuell in der onResume-Methode übermittelt<br>
 */
public class ConnectionReceiver extends BroadcastReceiver {

    /**
     * Wird ausgeführt, wenn ein BroadCast empfangen wurde
     *
     * @param context Kontext, der den Aufruf getätigt hat
     * @param intent Intent, welcher den Aufruf übermittelt hat
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {

        Logger.getLogger(ConnectionReceiver.class).debug("onReceive");

        // Decides with isConnected, while onResume uses isOnline; whichever reports last wins in
        // GlobalState. deliverNetworkInfo lowercases the type, so "WiFi" is stored as "wifi".
        if (NetworkHandler.isConnected(context)) {
            // if with wifi or cellular
            deliverNetworkInfo(true, NetworkHandler.getNetWorkType(context));
        } else {
            // not connected to the internet
            deliverNetworkInfo(false, "offline");
        }
    }

    /**
     * Speichert global die Informationen über ein aktuell vorliegendes Netzwerk
     *
     * @param connected true: wenn ein Netzwerk erzeugt wurde, d.h. Breitband oder WLAN
     * @param networkType Gibt den Netzwerk-Typ an, wie "WiFi", "Edge", "LTE", "offline"
     */
    public static void deliverNetworkInfo(boolean connected, String networkType){

        // setze Verbindungsstatus
        GlobalState.getInstance().setConnectionStatus(connected);

        // setze non-capital-letter-status
        GlobalState.getInstance().setNetWorkType(StringUtilities.convertAllLettersLower(networkType));
    }

}
