/*
 * Sends page names to the OEWA measurement through the SpringMobile library. The SpringMobile
 * object is created lazily on the main looper by init, which both initTracker and logEvent call;
 * each commit then runs on its own thread and is skipped while that object is still null.
 * logNativeEvent passes through only gallery and menu appearances, using the action bar label as
 * the page name. A separate SpringMobileSurvey object, set by initSurvey, backs checkSurvey.
 */
package de.pelsavia.framework.module.tracking.oewa;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import de.pelsavia.framework.module.tracking.core.BaseTracker;
import de.pelsavia.framework.utility.device.Device;
import de.spring.mobile.SpringMobile;
import de.spring.mobile.survey.SpringMobileSurvey;

import java.util.HashMap;
import java.util.Map;

/**
 * Eine Klasse zum Kapseln der Zugriffe auf das OEWA Tracking.
 */
public class OewaTracker extends BaseTracker {

    /**
     * Created on the first call to getInstance, which is synchronized.
     */
    private static OewaTracker instance;

    /**
     * Stays null until the posted runnable in init has run, and terminate sets it back to null;
     * commit and init both check it.
     */
    private SpringMobile springMobileOEWA = null;

    /**
     * Passed unchanged to SpringMobile.setTimeout once the object exists.
     */
    private static final int TIMEOUT = 30;

    private OewaTracker() {
        // singleton
    }

    /**
     * Liefert die Instanz von OewaTracker.
     *
     * @return die Instanz.
     */
    public synchronized static OewaTracker getInstance() {
        if (instance == null) {
            instance = new OewaTracker();
        }
        return instance;
    }

    @Override
    public void initTracker(Context ctx, boolean enable) {
        // The base class runs first so that init finds the context it checks.
        super.initTracker(ctx, enable);
        init();
    }

    @Override
    public void terminate() {
        // Cleared before the base teardown, so the next init builds a new SpringMobile object.
        springMobileOEWA = null;
        super.terminate();
    }

    /**
     * Öffnentliche Methode zum Absenden des OEWA Logs.
     */
    public void logEvent(final String packageName) {
        // Calls init again so logging can still create the library object after terminate or a
        // missed initTracker.
        init();

        getLogger().debug("Folgendes wird an ÖWA übermittelt: " + packageName);
        commit(buildMap(packageName));

    }

    private void init() {
        if (springMobileOEWA != null) {
            getLogger().info("springMobileOEWA war bereits initialisiert.");
            return;
        }
        if (context == null) {
            getLogger().error("Context war null - konnte OewaController nicht instanziieren");
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        // Construction and setTimeOut share one runnable on the main looper, so the timeout is
        // never set on a null object.
        handler.post(() -> {
            springMobileOEWA = new SpringMobile(getSiteString(), // (Site)
                    "YOUR_SPRING_OFFER_ID", // (Offer)
                    context);
            setTimeOut(TIMEOUT);
        });
    }

    private void setTimeOut(final int timeout) {
        springMobileOEWA.setTimeout(timeout);
    }

    /**
     * Baut die Map, die an OEWA übermittelt wird.
     */
    private Map<String, Object> buildMap(final String packageName) {

        final Map<String, Object> params = new HashMap<>();
        // The page name is sent under the key "cp", for example {"cp": "Sport"}.
        params.put("cp", packageName);

        return params;
    }

    private void commit(final Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            getLogger().panic("Es konnten keine Daten an OEWA übermittelt werden");
            return;
        }
        if (springMobileOEWA == null) {
            getLogger().info("Die OEWA-Lib war noch nicht initialisiert, da kein Commit durchführen.");
            return;
        }
        final Runnable run = new Runnable() {

            @Override
            public void run() {
                springMobileOEWA.commit(params);
            }
        };

        // Jedes Commit in eigenem Thread
        final Thread thread = new Thread(run);
        thread.start();
    }

    private String getSiteString() {
        // The site string depends on whether Device reports a phone or a tablet.
        return Device.getInstance().isPhone() ? "YOUR_SPRING_SITE_PHONE" : "YOUR_SPRING_SITE_TABLET";
    }

    @Override
    public void logNativeEvent(NativeEvent event, String actionBarlabel, Object extras) {
        // A label of "Sport" on MenuViewAppeared becomes logEvent("Sport"). An empty label or the
        // text "null" is dropped, as is any other event type.
        if (event != null &&
                !TextUtils.isEmpty(actionBarlabel) &&
                !"null".equals(actionBarlabel)) {
            if (NativeEvent.GalleryViewAppeared == event ||
                    NativeEvent.MenuViewAppeared == event) {
                logEvent(actionBarlabel);
            }
        }
    }


    /**
     * Volatile, so checkSurvey on another thread sees the object written by initSurvey.
     */
    private volatile SpringMobileSurvey spring = null;

    public void initSurvey(final Activity activity) {
        // A null activity leaves any earlier survey object in place.
        if (activity != null) {
            getLogger().info("Initialisiere SpringMobileSurvey.");
            spring = new SpringMobileSurvey(getSiteString(), // (Site)
                    "YOUR_SPRING_OFFER_ID", // (Offer)
                    activity);
        }
    }

    public void checkSurvey() {
        if (spring != null) {
            getLogger().info("Checke SpringMobileSurvey.");
            spring.checkSurvey();
        }
    }
}
