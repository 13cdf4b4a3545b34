package de.pelsavia.framework.bootstrap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import de.pelsavia.framework.core.BaseActivity;
import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.login.LoginLayerHandler;
import de.pelsavia.framework.module.mainbrowser.MainBrowser;
import de.pelsavia.framework.module.mainbrowser.layout.MainWebChromeClient;
import de.pelsavia.framework.module.mainbrowser.layout.MainWebViewClient;
import de.pelsavia.framework.module.mainbrowser.navigation.NavigationWrapper;
import de.pelsavia.framework.module.mainbrowser.navigation.OverflowWrapper;
import de.pelsavia.framework.module.mainbrowser.utilities.Refresh;
import de.pelsavia.framework.module.push.autodownload.AutoDownloadDeactivator;
import de.pelsavia.framework.module.reminder.ReminderController;
import de.pelsavia.framework.module.session.CookieStateInspector;
import de.pelsavia.framework.module.session.SessionManager;
import de.pelsavia.framework.module.tracking.oewa.OewaTracker;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.ResultCode;
import de.pelsavia.framework.utility.ui.AlertDialogHandler;
import de.pelsavia.webapp.oon.R;

/**
 * CoreLoader builds on {@link ActionBarLoader} when building the Main-Activity
 * It initializes the foundational components and offers the core methods used by other
 * components and for the Activity's lifecycle
 */
public class CoreLoad extends ActionBarLoader implements IEventDistributor {

    /** Instance of {@link Refresh} handling the refresh-related method calls */
    private Refresh refresher = new Refresh();

    /** Instance of {@link MainBrowser} having the MainBrowser logic and containing WebView */
    private MainBrowser mainBrowser = null;

    /** Instance of {@link NavigationWrapper} holding references and logic to the NavigationMenu */
    private NavigationWrapper navigationWrapper = null;

    /** Instance of {@link OverflowWrapper} holding references and logic to the OverflowMenu */
    private OverflowWrapper overflowWrapper = null;

    /** Instance of {@link SessionManager} handling the session related operations */
    private SessionManager sessionManager = null;

    /** Instance of {@link LoginLayerHandler} including the Login Layer and its logic */
    private LoginLayerHandler loginLayerHandler = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ActionBarLoader.onCreate runs first, so actionbarController exists before the components
        // below are built and before any event reaches triggerEvent.
        super.onCreate(savedInstanceState);

        // setWebContentsDebuggingEnabled exists only from API level 19. It is turned on only for
        // builds flagged debuggable.
        if (BaseClass.androidVersion >= 19
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        //Share this class as event distributor with the components brokerages manager
        application.getManager().setEventDistributor(this);


        // Components are built after this activity is registered as distributor, so an event fired
        // during start-up arrives here before every component exists.
        doStartUp();
    }

    /**
     * Initializes the components of the App
     */
    private void doStartUp() {
        //initialize Navigation (Navigation Drawer)
        navigationWrapper = new NavigationWrapper(findViewById(R.id.drawer_layout));

        //initialize Navigation (Action Overflow)
        overflowWrapper = new OverflowWrapper(findViewById(R.id.list));

        //Manage our session
        sessionManager = new SessionManager();

        //initialize the LoginLayerHandler
        loginLayerHandler = new LoginLayerHandler(this, getRootView());
        loginLayerHandler.initUI();

        //initialize mainBrowser
        mainBrowser = new MainBrowser(this);
        mainBrowser.initUi();

        //Aktuelle Version des OEWA-Dialogs laden
        OewaTracker.getInstance().initSurvey(this);

        //Load initial content
        loadStartupUrl();
    }

    /**
     * Ermittelt und lädt die Start-Url.
     * Sollte der User offline sein, wird die ePaper-Seite aus dem Offline-Cache oder, ohne Offline-Cache,
     * die {@link MainWebViewClient#getOfflinePageUrl() Offline-Seite} geladen
     */
    private void loadStartupUrl() {
        getLogger().debug("loadStartupUrl");

        // There are three cases. Offline with the offline cache on loads the ePaper URL built from
        // offlineCache.urls.epaper. Offline without it loads the offline page. Online loads the
        // home URL.
        String loadUrl;
        if(!GlobalState.getInstance().isOnline() && FcmsProperties.getInstance().getBool("offlineCache")){
            loadUrl = BaseClass.getInstance().buildBaseUrl(FcmsProperties.getInstance().getString("offlineCache.urls.epaper"));
        } else if (!GlobalState.getInstance().isOnline() && !FcmsProperties.getInstance().getBool("offlineCache")){
            final MainWebViewClient wvClient = new MainWebViewClient();
            loadUrl = wvClient.getOfflinePageUrl();
        } else {
            loadUrl = BaseClass.getInstance().getHomeUrl();
        }

        // This calls mainBrowser directly rather than loadContent, so the login layer is not told
        // and no ContentLoaded event fires for the start page.
        mainBrowser.loadContent("url", loadUrl);
    }


    @Override
    public void onStart() {
        getLogger().debug("onStart");
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Check current state when rotating etc. to resolve session (loggedIn <-> loggedOff) discrepancies
        new CookieStateInspector().inspect(this, CookieManager.getInstance().getCookie(BaseClass.getInstance().getBaseDomainWithScheme()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start Survey when needed
        OewaTracker.getInstance().checkSurvey();

        // Push extras are handled once: each branch replaces the intent with an empty one, so a
        // later onResume does not repeat it. An ePaperId of "-1" counts as absent.
        if (!finished && getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("ePaperId") != null
                    && !getIntent().getExtras().getString("ePaperId").equals(String.valueOf(-1))) {

                // If type is neither value, the dialog shows an empty title and message.
                String title = "";
                String message = "";
                final String ePaperId = getIntent().getExtras().getString("ePaperId");
                if ("epaperDownload".equals(getIntent().getExtras().getString("type"))) {
                    title = getResources().getString(R.string.auto_download_diaglog_title_unsubscribe);
                    message = getResources().getString(R.string.auto_download_diaglog_message_unsubscribe);
                } else if ("epaperUpdate".equals(getIntent().getExtras().getString("type"))) {
                    title = getResources().getString(R.string.auto_epaperUpdate_diaglog_title_unsubscribe);
                    message = getResources().getString(R.string.auto_epaperUpdate_success_message_unsubscribe);
                }

                // OK deactivates auto download for this ePaperId; Nein only closes the dialog.
                AlertDialogHandler.getExtendedAlertDialog(this, title, message,
                        "OK", "Nein",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new AutoDownloadDeactivator().deactivate(CoreLoad.this, ePaperId);
                                dialog.dismiss();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                ).show();


                setIntent(new Intent());
            } else if ("epaperUpdate".equals(getIntent().getExtras().getString("type"))
                    || "epaperDownload".equals(getIntent().getExtras().getString("type"))) {
                final String alternativeUrl = getIntent().getExtras().getString("alternativeUrl");

                loadContent("url", BaseClass.getInstance().buildBaseUrl(alternativeUrl));
                setIntent(new Intent());
            } else if ("breakingNews".equals(getIntent().getExtras().getString("type"))) {
                // The current extras are passed on unchanged.
                BaseActivity.startActivityWithExistingBundle(this, 2000, 2002, getIntent().getExtras());
                setIntent(new Intent());
            }
        }
    }

    /**
     * the method for check permissions
     * @param requestCode
     *      the int value for check permission and call listener
     * @param permissions
     *      the string array of permission
     * @param grantResults
     *      the grant results for the requested permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        getLogger().debug("onRequestPermissionsResult ( "+ requestCode + ", " + permissions + ", " + grantResults);

        switch(requestCode) {
            case 1000:
                // An empty result array, as for a cancelled request, is ignored. Only a grant of
                // the first permission fires the event.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    triggerEvent(Event.LocationPermissionGranted);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onRestart() {
        super.onRestart();

        if (!finished) {
            // The startCode, reminder and refresher result steps run only when the result check
            // passes. refresher.start runs on every restart while not finished.
            if(ResultCode.getInstance().check(this, getIntent())) {
                //Set Callback for Webview to reload
                if (getIntent().getExtras().getInt("startCode") == 2003) {
                    String loadUrl = getIntent().getStringExtra("url");
                    // An empty url skips the ePaper page instead of loading a URL.
                    if (loadUrl.isEmpty()) {
                        mainBrowser.skipEpaperPage();
                    } else {
                        loadContent("url", loadUrl);
                    }
                }

                //Set Callback for Reminder
                ReminderController.onActivityResult();
                refresher.setResult();
            }
            refresher.start(this);
        }
    }

    @Override
    public void goBack() {
        // Back is consumed by the first step that applies: leave full-screen video, close the
        // drawer, toggle the login layer, go back in the WebView. Only when all of them decline
        // does the home screen open.
        final MainWebChromeClient wcc = mainBrowser.getWebChromeClient();
        if (wcc != null && wcc.isFullScreen()) {
            wcc.onHideCustomView();
        } else if (!closeNavi() && !loginLayerHandler.toggleLogin() && !mainBrowser.mainBrowserGoBack()) {
            startHomeScreenActivity(this);
        } else {
            getLogger().debug("Bei Zurück-Button-Klick war Navi offen, LoginLayer oder die Webview konnte zurück.");
        }
    }

    /**
     * Schließt die Seitennavigation
     *
     * @return
     *       true, wenn schließlich das Navi geschlossen wurde, ansonsten false
     */
    private boolean closeNavi() {
        getLogger().debug("closeNavi");

        boolean closed = false;

        // Returns true only when the drawer was shown and has been toggled closed.
        if (getNavigationController() != null && getNavigationController().isNaviShown()) {
            getNavigationController().hideShowNavigation();
            closed = true;
        }

        return closed;

    }

    /**
     * Ermittelt das Root-View
     *
     * @return
     *      Das Root-View als {@link ViewGroup ViewGroup}
     */
    private ViewGroup getRootView() {
        return (ViewGroup) findViewById(R.id.frame);
    }


    /**
     * Always returns true, even when loading failed. An exception in mainBrowser skips the login
     * layer and the ContentLoaded event.
     */
    public boolean loadContent(String type, String value) {
        try {
            mainBrowser.loadContent(type, value);
            loginLayerHandler.loadContent(type, value);
            triggerEvent(Event.ContentLoaded);
        } catch (Exception ex) {
            getLogger().error(ex);
        }
        return true;
    }

    @Override
    public void triggerEvent(Event e) {
        // Every event goes to all six components in this fixed order. The first exception is
        // logged, and the remaining components do not get the event. This includes a
        // NullPointerException from a component still null during start-up.
        try {
            navigationWrapper.onNavigationEvent(e);
            overflowWrapper.onOverflowEvent(e);
            sessionManager.onSessionManagerEvent(e, this);
            actionbarController.onEvent(e, this);
            loginLayerHandler.onLoginLayerEvent(e);
            mainBrowser.onEvent(e);
        } catch (Exception ex) {
            getLogger().error(ex);
        }
    }
}
