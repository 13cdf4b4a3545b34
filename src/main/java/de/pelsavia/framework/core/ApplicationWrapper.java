package de.pelsavia.framework.core;

import android.app.Application;
import android.media.AudioManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.crashlytics.android.Crashlytics;

import de.pelsavia.framework.core.config.AndroidConfigDirFactory;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.bookmark.BookmarkSyncer;
import de.pelsavia.framework.module.push.GcmBroadcastReceiver;
import de.pelsavia.framework.module.push.epaperupdate.CurrentEpaper;
import de.pelsavia.framework.module.session.FcmsCookieManager;
import de.pelsavia.framework.module.session.SessionRunnable;
import de.pelsavia.framework.module.tracking.core.TrackerManager;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BroadCastReceiverConfigurator;
import de.pelsavia.framework.utility.BuildInfo;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.device.VolumeController;
import de.pelsavia.framework.utility.web.ExceptionalUrl;
import de.pelsavia.framework.utility.web.NetworkHandler;
import de.pelsavia.webapp.oon.R;

import io.fabric.sdk.android.Fabric;

import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Diese Klasse dient der Applikations-Wrapper<br>
 *
 *
 */
public class ApplicationWrapper extends Application {

    /**
     * Verwaltet die von jeglichen Webviews genutzten Cookies<br>
     * Daher ist dieser Manager wichtig, damit Cookie-Inhalte zwischen Elementen geteilt werden können
     */
    private FcmsCookieManager manager = null;

    /**
     * Hier sind Urls enthalten, die NICHT in der App bleiben sollen etc.<br>
     */
    private ExceptionalUrl exUrls = new ExceptionalUrl();

    private final ActivityLifeCycleHandler activityLifeCycleHandler = new ActivityLifeCycleHandler();

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything logs, so the debug lines from initCrashlytics and later steps
        // already follow the build type.
        Logger.setLogState(BuildInfo.isDebug(this));
        // Starte Fabric - nun sollten auch Crashes geloggt werden
        initCrashlytics();

        getLogger().info("onCreate");

        Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Installed after Fabric.with, so in release builds the handler Crashlytics installed is
        // the one handed to UncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtException(oldHandler));

        // initialisiere globale Listener
        registerActivityLifecycleCallbacks(activityLifeCycleHandler);

        SharedPrefsController.init(this.getApplicationContext());

        // erzeugt ein Singleton für globale Zugriff, für wichtige Attribute wie Url-Pfade
        BaseClass.init(this.getApplicationContext(), getResources().getString(R.string.url_smartphone), getResources().getString(R.string.url_tablet), getResources().getString(R.string.alternative_smartphone_url), getResources().getString(R.string.alternative_tablet_url), getResources().getString(R.string.url_main), BuildInfo.getVersionCode(this));
        initCookieManager();

        // Only the starting value. ConnectionReceiver and every BaseActivity.onResume overwrite it
        // through deliverNetworkInfo.
        GlobalState.getInstance().setConnectionStatus(NetworkHandler.isOnline(this));

        // Cleared on every process start, so an epaper from a previous run is never reported as
        // current.
        clearCurrentEpaper();

        // Verzeichnis der Config laden
        new AndroidConfigDirFactory().loadPropertiesFromFileSystem();

        initTrackers();

        // Runs on its own plain thread. onCreate does not wait for it, so the steps below run
        // while the session refresh may still be going.
        startSessionRefresher();

        initVolumeController();
    }

    public void initVolumeController(){
        VolumeController.getInstance().setAudioManager((AudioManager)getSystemService(AUDIO_SERVICE));
    }


    /**
     * Initialisiert den Cookie-Manager, der sich ALLE Cookies merkt, die auf Webseiten erzeugt wurden
     */
    private void initCookieManager(){
        getLogger().debug("initCookieManager");
        // The sync manager is created before CookieManager is used, as older WebView versions
        // require. After CookieHandler.setDefault, every HttpURLConnection in the process sends
        // and stores cookies through this manager.
        CookieSyncManager.createInstance(getApplicationContext());
        // bei Websites ist Cookies setzen auf jeden Fall erwünscht
        CookieManager.getInstance().setAcceptCookie(true);
        // alle Cookies werden akzeptiert
        this.manager = new FcmsCookieManager(null, CookiePolicy.ACCEPT_ALL);
        // Cookie-Manager setzen...ab sofort werden alle neuen Cookies gespeichert
        CookieHandler.setDefault(this.manager);
    }

    private void initCrashlytics(){
        getLogger().debug("initCrashlytics");

        // starte Crashlytics, wenn es sich um keinen Debug Build handelt
        if(!BuildInfo.isDebug(this)){
            getLogger().debug("Es ist ein Release-Build - starte Crashlytics");
            // Crash reporting starts only in release builds.
            Fabric.with(this, new Crashlytics());
        } else {
            getLogger().debug("Es ist ein Debug-Build - kein Crashlytics");
        }
    }

    public void initTrackers(){
        TrackerManager.initTrackers(this);
    }


    /**
     * Start der BroadCast-Receiver entsprechend der Config.<br>
     */
    public void initBroadCastReceiver(){
        // Both flags are read from the config when this is called, so it must run after the config
        // is loaded. The array order is breakingNews first, then autodownload.
        new BroadCastReceiverConfigurator().setStateOfBroadCastReceiver(new Boolean[]{FcmsProperties.getInstance().getBool("breakingNews"), FcmsProperties.getInstance().getBool("autodownload")}, this, GcmBroadcastReceiver.class);
    }

    /**
     * Startet die fortlaufende Synchronisation der Lesezeichen
     */
    public void initBookmarkDb(){
        new BookmarkSyncer().startContinuallySync(this.getApplicationContext());
    }

    /**
     * Holt über die FCMSProperties aus der Nutzer-Config die Ausnahme-Url-Parameter
     * und setzt diese für global gültig
     */
    public void initExceptionalUrls(){

        // wird ermitteln, ob weitere Parameter behandelt werden müssen
        boolean uncompleted = true;

        // Keys are read as exceptionalUrls.0, exceptionalUrls.1 and so on, up to the first one
        // that is missing. A real null and the text "null" both count as missing. A gap ends the
        // list, so exceptionalUrls.2 is ignored when exceptionalUrls.1 is absent.
        int index = 0;
        // zwischenspeicher für die jeweiligen Standard-Werte
        List<String> urls = new ArrayList<>();

        // solange durchlaufen, bis keien Parameter mehr geholt werden
        while (uncompleted){

            // hole erstmal den Eintrag
            String url = FcmsProperties.getInstance().getString("exceptionalUrls." + index);

            // wenn nicht mehr null ist, einfach adden
            if(url != null && !"null".equals(url)){
                urls.add(url);
                index++;
            } else {
                // es ist null, daher Abbruch
                uncompleted = false;
            }
        }

        // With no entries, setExceptionalUrls is never called and exUrls keeps what it already
        // held.
        if(urls.isEmpty()){
            //  es wurde kein weiterer Eintrag gefunden, d.h. es ist null und muss nicht mehr gesetzt werden
            getLogger().info("Es gab keine Ausnahme-Urls");
        } else {
            // es wurden ein oder mehrere Ausnahme-Parameter geholt, die nun global gesetzt werden

            // wird wohl nie passieren, da vorher sicher gestellt wurde, dass nur String gespeichert werden
            try {
                exUrls.setExceptionalUrls(urls.toArray(new String[urls.size()]));
            } catch (ArrayStoreException e){
                getLogger().panic(e);
            }
        }
    }

    /**
     * The config's exceptional URLs are the addresses that do not stay in the app.
     */
    public void initExternalDomains(){
        initExceptionalUrls();
    }

    /**
     * What stays in the app is the base domain BaseClass already holds; the config names no others.
     */
    public void initInAppDomains(){
        getLogger().debug("In-App-Domain: " + BaseClass.getInstance().getBaseDomain());
    }

    public ActivityLifeCycleHandler getActivityLifeCycleHandler() {
        return activityLifeCycleHandler;
    }

    public void setHomeUrl(){
        BaseClass.getInstance().setHomeUrl();
    }


    /**
     * Löscht den bisher angezeigten Epaper, sodass diese Angabe nicht noch vorliegt
     */
    private void clearCurrentEpaper(){
        new CurrentEpaper().clear();
    }

    private Logger getLogger(){
        return Logger.getLogger(ApplicationWrapper.class);
    }

    public FcmsCookieManager getManager() {
        return this.manager;
    }

    public ExceptionalUrl getExceptionalUrl(){
        return exUrls;
    }


    /**
     * Startet die Aktualisierung der Session in einem eigenen Thread
     */
    public void startSessionRefresher(){
        getLogger().debug("startSessionRefresher");
        // An unmanaged thread that the application never joins or stops.
        Thread sessionRefresher = new Thread(new SessionRunnable());
        sessionRefresher.start();
    }

}
