/*
 * Copies a snapshot of app and device state into Crashlytics custom keys: connectivity and network
 * type from GlobalState, login state from WebView cookies, RAM figures from Heap and screen
 * density. Logger calls it before forwarding panic-level entries, and UncaughtException before
 * passing a crash on.
 */
package de.pelsavia.framework.core.crashlytics;

import com.crashlytics.android.Crashlytics;

import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.utility.Heap;
import de.pelsavia.framework.utility.device.Density;

/**
 * Hilfsfunktionen für Crashylitcs
 */
public class CrashlyticsHelper {

    /**
     * Erzeugt alle Schlüssel-Wert-Paare, welche sich über Crashylitcs von jedem Entwickler aufrufen lassen können
     */
    public static void buildKeys() {

        // TODO: Data-Roaming nicht berücksichtigt

        Crashlytics.getInstance().core.setBool("App war online?", GlobalState.getInstance().isOnline());
        Crashlytics.getInstance().core
                .setString("Welcher Verbindungstyp?", GlobalState.getInstance().getNetworkType());
        // isLogged reads the cookie store for the base domain on each call, so the value reflects
        // the cookies present at that moment.
        Crashlytics.getInstance().core.setBool("War der User eingeloggt?", GlobalState.getInstance().isLogged());
        Crashlytics.getInstance().core
                .setString("Wie viel max. RAM steht dem Gerät zur Verfügung (MB)?", (new Heap()).getTotalRamSize());
        Crashlytics.getInstance().core
                .setString("Wie viel max. RAM steht der App zur Verfügung (MB)?", (new Heap()).getTotalAppRamSize());
        Crashlytics.getInstance().core
                .setString("Welche Pixeldichte hat das Gerät?", Density.getInstance().getDensityOfDevice());
    }
}
