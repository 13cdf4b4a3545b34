/*
 * Reports SZM page views to two INFOnline libraries: the older IOLSession for the OEWA session
 * type, and IOMB. start and initSession set up each library once, guarded by flags. The IOLSession
 * side is set up only after consent, read from the DATA_TRACKING preference, while IOMB is set up
 * only when its setup has an offer identifier. logNativeEvent and logEvent log Appeared events.
 * requestMultiIdentifier gets identifiers from IOLSession and queues them with their WebView.
 * sendMultiIdentifiers then drains that queue into JavaScript calls while the device is online.
 */
package de.pelsavia.framework.module.tracking.szm;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;

import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.module.push.utils.GooglePlayServicesHelper;
import de.pelsavia.framework.module.tracking.core.BaseTracker;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.web.JavaScriptInvoke;
import de.infonline.lib.IOLSession;
import de.infonline.lib.IOLSessionPrivacySetting;
import de.infonline.lib.IOLSessionType;
import de.infonline.lib.IOLViewEvent;
import de.infonline.lib.iomb.IOMB;
import de.infonline.lib.iomb.measurements.Measurement;
import de.infonline.lib.iomb.measurements.iomb.IOMBSetup;

import java.util.ArrayList;

/**
 * IOL-Anbindungs-Klasse.
 *
 */
public class IOLTracker extends BaseTracker {

    /**
     * Created on the first call to getInstance.
     */
    private static IOLTracker instance;

    /**
     * Set once consent has allowed IOLSession setup; terminate does not reset it, so a later start
     * only calls startSession again.
     */
    private boolean oldLibraryIsInitialized = false;
    /**
     * Set after the first initSession even without an offer identifier, so IOMB creation is not
     * tried again by start.
     */
    private boolean newLibraryIsInitialized = false;

    /**
     * Identifiers and the WebView each belongs to, in arrival order; entries are removed only by
     * sendMultiIdentifiers.
     */
    ArrayList<Pair<String, WebView>> multiIdentifierQueue = new ArrayList<>();
    /**
     * Stops a nested call from draining the queue a second time while a drain is under way.
     */
    boolean isSendingMultiIdentifiers = false;

    /**
     * Filled either later by the subscription in initSession or at once by createBlocking in
     * logNativeEvent, and cleared by terminate.
     */
    public Measurement iombSession = null;
    private final IOMBSetup iombSetup = new IOMBSetup("", "", null, null);

    private IOLTracker() {
        // singleton
    }

    public static IOLTracker getInstance() {
        if (instance == null) {
            instance = new IOLTracker();
        }
        return instance;
    }

    /**
     * Startet eine SZM Session bei vorhandener Einwilligung.
     * <p>
     * Kann/muss oft gerufen werden, damit Session/Accountstatus bei Aktivieren/Deaktivieren bei Einwilligung sich dynamisch anpasst.
     */
    public void start() {
        // isEnabled is always true because sessionType returns a constant, so this return never
        // fires.
        if (!isEnabled()) return;

        // The first call goes to initSession. If consent is missing there, oldLibraryIsInitialized
        // stays false, so every later start goes back to initSession until consent is given.
        if (oldLibraryIsInitialized && newLibraryIsInitialized)
            getSession().startSession();
        else
            initSession();
    }

    private void initSession() {

        if (!newLibraryIsInitialized) {
            if (!TextUtils.isEmpty(iombSetup.getOfferIdentifier())) {
                // The measurement arrives through the subscription, so iombSession can still be
                // null right after this call.
                IOMB.create(iombSetup).subscribe(measurement -> iombSession = measurement);
            }
            newLibraryIsInitialized = true;
        }

        if (userAllowsTracking() && !oldLibraryIsInitialized) {
            IOLSession.init(context);
            //! Session-Manager
            getSession().initIOLSession(
                    context,
                    "YOUR_IOL_OFFER_ID",
                    true,
                    IOLSessionPrivacySetting.LIN);

            oldLibraryIsInitialized = true;

            // The session is started right after setup, so the first start needs no second call.
            getSession().startSession();
        }
    }


    /**
     * Beendet die SZM Session.
     */
    @Override
    public void terminate() {
        if (isEnabled()) {
            // Ends only the IOLSession session and drops the IOMB measurement; the setup flags
            // stay as they are.
            getSession().terminateSession();
            super.terminate();
            iombSession = null;
        }
    }

    /**
     * Loggt ein Appeared-Event an die alte (IOLSession) und die neue (IOMB) Bibliothek.
     */
    @Override
    public void logNativeEvent(NativeEvent event, String actionBarlabel, Object extras) {
        final boolean hasActionBarlabel = !TextUtils.isEmpty(actionBarlabel) && !"null".equals(actionBarlabel);
        final boolean hasEvent = event != null;
        // The IOLSession path needs consent; sendData then runs even when no event was logged.
        if (isEnabledAndAllowed()) {

            // Logging des APageview (szm)
            if (hasEvent && hasActionBarlabel) {
                String optional = null;
                // extras is used only when it is a String; otherwise the event carries no optional
                // value.
                if (extras instanceof String) {
                    optional = (String) extras;
                }

                getSession().logEvent(new IOLViewEvent(IOLViewEvent.IOLViewEventType.Appeared, actionBarlabel, optional));
            }
            sendData();
        }

        if (isEnabled() && hasEvent && hasActionBarlabel && !TextUtils.isEmpty(this.iombSetup.getOfferIdentifier())) {
            if (iombSession == null) {
                // Creates the measurement synchronously when the subscription from initSession has
                // not yet supplied one.
                iombSession = IOMB.createBlocking(iombSetup);
            }
            iombSession.logEvent(new de.infonline.lib.iomb.IOLViewEvent(
                    de.infonline.lib.iomb.IOLViewEvent.IOLViewEventType.Appeared,
                    actionBarlabel));
        }
    }

    /**
     * Wenn pageView Ereignis dann sofort senden.
     */
    private void sendData() {
        getSession().sendLoggedEvents();
        getLogger().info("Datenübermittlung gestartet.");
    }

    // Interventions

    /**
     * Prüft bei aktivem und erlaubtem Tracking die Google Play Services.
     */
    public void interveneIfNecessary(Activity activity) {
        if (activity != null) {
            if (isEnabledAndAllowed()) {
                GooglePlayServicesHelper gplayHelper = new GooglePlayServicesHelper();
                gplayHelper.check(activity);
            }
        } else {
            getLogger().panic("Fehler bei Prüfung von Google Play Services.");
        }
    }

    public void requestMultiIdentifier(final WebView view) {
        try {
            if (view != null) {
                if (isEnabledAndAllowed()) {
                    if (oldLibraryIsInitialized) {
                        // The callback is posted to the view, so queueing and draining run on that
                        // view's thread.
                        getSession().requestMultiIdentifier(identifier -> view.post(() -> {

                            addToMultiIdentifierQueue(identifier, view);

                            getLogger().debug("SZM - MultiIdentifierCallback aufgerufen");

                            final int sendIdentifiers = sendMultiIdentifiers();

                            getLogger().debug("::requestMultiIdentifier -> sentIdentifiersCount: " + sendIdentifiers);
                        }));
                    } else {
                        getLogger().error("SZM noch nicht initialisiert, aber Tracking angefordert. WebView-Url -> " + view.getUrl());
                    }
                }
            } else {
                getLogger().panic("Kein Aufruf von SZM-requestMultiIdentifier, da view == null");
            }
        } catch (Exception ex) {
            getLogger().error(ex);
        }
    }

    int sendMultiIdentifiers() {

        int sendCounter = 0;
        // With 3 queued entries and a connection, this returns 3 and empties the queue. If the
        // device goes offline after the first entry, it returns 1 and two entries wait for the
        // next call.
        if (!isSendingMultiIdentifiers) {
            isSendingMultiIdentifiers = true;
            while (GlobalState.getInstance().isOnline() && multiIdentifierQueue.size() > 0) {

                Pair<String, WebView> removedObject = multiIdentifierQueue.remove(0);

                getLogger().debug("::sendMultiIdentifiers wird ausgeführt. Identifier: " + removedObject.first + ", queue size: " + multiIdentifierQueue.size());

                try {
                    // A failing loadUrl is logged and not counted, and its entry is not requeued.
                    removedObject.second.loadUrl(JavaScriptInvoke.identifierCallForSzmTracker(removedObject.first));
                    sendCounter++;
                } catch (Exception ex) {
                    getLogger().error(ex);
                }

            }
            isSendingMultiIdentifiers = false;
        }

        return sendCounter;
    }

    /**
     * Nicht nur, ob SZM-Tracking grundsätzlich angeschaltet ist (isEnabled()), sondern
     * ob der Nutzer einer Datenübertragung zustimmt
     */
    private boolean isEnabledAndAllowed() {
        return isEnabled() && userAllowsTracking();
    }

    /**
     * Prüft ist das aktuelle Tracking für diese Instanz überhaupt gesetzt
     */
    private boolean isEnabled() {
        return sessionType() != null;
    }

    /**
     * Liefert die Session einer IOLSession
     */
    private IOLSession getSession() {
        // Always the OEWA session, because sessionType is constant.
        return IOLSession.getSessionForType(sessionType());
    }


    /**
     * Legt den IOL-Sessiontyp fest.
     */
    private IOLSessionType sessionType() {
        return IOLSessionType.OEWA;
    }

    public void logEvent(String pageName) {
        // Logs to IOLSession only; IOMB is not involved here.
        if (!isEnabledAndAllowed()) return;

        getSession().logEvent(new IOLViewEvent(IOLViewEvent.IOLViewEventType.Appeared, pageName, null));
        sendData();
    }

    /**
     * Merker, den ein Benutzer im Privacy-Dialog setzt für zusätzliche Prüfung, ob er Hit-Daten übertragen ("Enabled") will oder nicht
     */
    public boolean userAllowsTracking() {
        String tracking = SharedPrefsController.getInstance().readValue(SharedPrefsController.GlobalePrefs.DATA_TRACKING);
        // A missing value counts as consent. parseBoolean accepts only "true" in any case, so
        // "false" or any other text means no consent.
        return tracking == null || Boolean.parseBoolean(tracking);
    }

    public void addToMultiIdentifierQueue(String identifier, WebView view) {
        // No duplicate check; the same identifier and view can be queued more than once.
        multiIdentifierQueue.add(new Pair<>(identifier, view));
    }
}
