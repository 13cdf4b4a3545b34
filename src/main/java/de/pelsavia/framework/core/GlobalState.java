package de.pelsavia.framework.core;

import android.webkit.CookieManager;

import de.pelsavia.framework.module.session.CookieStateInspector;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.SharedPrefsController;

import java.util.Date;

/**
 * Diese Singleton-Klasse dient dazu, globale Statusinformationen über die App verfügbar zu machen.
 */
public class GlobalState extends BasicClass {

    /**
     * Created lazily on the first getInstance() call and then shared for the rest of the process.
     */
    private static GlobalState instance = null;

    /**
     * These fields live only in memory and return to these defaults when the process restarts.
     * Only the onPause time is persisted.
     */
    private boolean isFirstLoad = true; // Wurde die App seit dem Prozessstart zum ersten mal gestartet?
    private boolean isOnline = false;
    private String netWorkType = "offline";

    public static GlobalState getInstance() {
        if (instance == null) {
            instance = new GlobalState();
        }

        return instance;
    }

    /**
     * @return true, wenn die App seit dem Start des aktuellen Prozesses noch nie geöffnet wurde
     */
    public boolean isFirstLoad() {
        return this.isFirstLoad;
    }

    /**
     * Setzt fest, ob es sich um den ersten Zugriff auf die App seit Prozessstart handelt
     *
     * @param isFirstLoad
     */
    public void setFirstLoad(boolean isFirstLoad) {
        this.isFirstLoad = isFirstLoad;
    }

    /**
     * Liefert den Zeitpunkt der letzten onPause()-Ausführung in Unix-Millisekunden.
     */
    public long getLastOnPauseTime() {
        String time = SharedPrefsController.getInstance()
                .readValue(SharedPrefsController.GlobalePrefs.TIME_ONPAUSE);
        // Returns 0 when no pause was ever stored, so callers see the epoch instead of a missing
        // value. A stored value that is not a number makes parseLong throw NumberFormatException.
        return (time == null) ? 0 : Long.parseLong(time);
    }

    /**
     * Hinterlegt den aktuellen Zeitpunkt als Zeitpunkt des letzten onPause()-Aufrufes in globalen
     * Shared-Preferences.
     */
    public void updateLastOnPauseTime() {
        // Stored as a decimal string of milliseconds since the epoch, which is the format
        // getLastOnPauseTime() parses back.
        SharedPrefsController.getInstance()
                .writeValue(SharedPrefsController.GlobalePrefs.TIME_ONPAUSE, String.valueOf(new Date().getTime()));
    }

    /**
     * @return true wenn der App-Nutzer eingeloggt ist
     */
    public boolean isLogged() {
        // Not cached: the login state is read again from the WebView cookies of the base domain on
        // every call.
        String url = BaseClass.getInstance().getBaseDomainWithScheme();

        return (new CookieStateInspector()).isLoggedIn(CookieManager.getInstance().getCookie(url));
    }

    public void setConnectionStatus(boolean isOnline) {
        this.isOnline = isOnline;
    }

    /**
     * @return true, wenn die App online ist
     */
    public boolean isOnline() {
        return this.isOnline;
    }

    /**
     * Verbindungstyp setzen. Wird darüber hinaus geloggt
     *
     * @param netWorkType
     */
    public void setNetWorkType(String netWorkType) {
        getLogger().debug("Der Connectivity-Typ wird auf: " + netWorkType + " gesetzt.");
        instance.netWorkType = netWorkType;
    }

    /**
     * @return Verbindungstype
     */
    public String getNetworkType() {
        return instance.netWorkType;
    }
}
