/*
 * A single Android activity hosts the app's main web view, its toolbar and its pull-to-refresh
 * layout, and links them to two presenters: one for the side, bottom and overflow menus, one for
 * the browser. Loading requests from the view callbacks, the menus and the JavaScript bridge all
 * end in loadContent. That method checks the online state before it loads anything and treats the
 * home address specially. Lifecycle callbacks start and stop the menus' customer-topic refresher,
 * sync the application manager and track network state. triggerEvent fans each event out to every
 * collaborator that has been created.
 */
package de.pelsavia.framework.module.mainbrowser.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.bootstrap.IEventDistributor;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.billing.Service;
import de.pelsavia.framework.module.ereader.nativeApi.Poster;
import de.pelsavia.framework.module.login.WebLoginHandler;
import de.pelsavia.framework.module.mainbrowser.MainBrowserMvp;
import de.pelsavia.framework.module.mainbrowser.MainbrowserIntentHandler;
import de.pelsavia.framework.module.mainbrowser.OverviewPageBrowserActivity;
import de.pelsavia.framework.module.mainbrowser.layout.MainWebChromeClient;
import de.pelsavia.framework.module.mainbrowser.layout.MainWebView;
import de.pelsavia.framework.module.mainbrowser.layout.MainWebViewClient;
import de.pelsavia.framework.module.mainbrowser.presenter.MainBrowserPresenter;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebView;
import de.pelsavia.framework.module.mainbrowser.utilities.MainBrowserJavaScriptInterface;
import de.pelsavia.framework.module.mainbrowser.utilities.QdsStarter;
import de.pelsavia.framework.module.navigation.menu.MenuLocation;
import de.pelsavia.framework.module.navigation.menu.MenuType;
import de.pelsavia.framework.module.navigation.presenter.browser.MainBrowserMenuPresenterImpl;
import de.pelsavia.framework.module.navigation.view.browser.IMainBrowserView;
import de.pelsavia.framework.module.navigation.view.browser.MainBrowserMenuViewImpl;
import de.pelsavia.framework.module.push.pushedarticle.PushNotificationDialog;
import de.pelsavia.framework.module.session.CookieStateInspector;
import de.pelsavia.framework.module.session.FcmsCookieManager;
import de.pelsavia.framework.module.session.SessionManager;
import de.pelsavia.framework.module.tracking.oewa.OewaTracker;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.SpaceClearanceHandler;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.device.Device;
import de.pelsavia.framework.utility.ui.BadgeChanger;
import de.pelsavia.framework.utility.ui.OfflineUserFeedback;
import de.pelsavia.framework.utility.web.JavaScriptInvoke;
import de.pelsavia.framework.utility.web.NetworkStatus;
import de.pelsavia.framework.utility.web.UrlLoader;
import de.pelsavia.webapp.oon.R;

import java.util.List;

import needle.Needle;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.Seconds;

/**
 * The event distributor that the application manager gets in onCreate is cleared again in
 * onDestroy.
 */
public class MainBrowserActivity extends BaseActivity implements IEventDistributor, MainBrowserMvp.View, IMainBrowserView,
        SwipeRefreshLayout.OnRefreshListener, NetworkStatus.RefreshCallback {
    /**
     * Set once the home address has been loaded through UrlLoader. Nothing here resets it, so
     * later home requests are not loaded again.
     */
    private boolean mainPageLoaded;
    @BindView(R.id.toolbar)
    FcmsToolbar toolbar;
    @BindView(R.id.webView_pull)
    FcmsSwipeRefreshLayout pull;
    @BindView(R.id.mainWebView)
    MainWebView webView;
    protected MainBrowserMenuPresenterImpl pres;
    @BindView(R.id.offlineButton)
    ImageButton offlineButton;
    @BindView(R.id.toolbar_login)
    AppCompatImageView login;
    @BindView(R.id.toolbar_logout)
    AppCompatImageView logout;
    private MainBrowserMenuViewImpl menu;
    private SessionManager sessionManager;
    protected MainBrowserMvp.Presenter mainbrowserPresenter;
    private PushNotificationDialog pushNotificationDialog = null;
    /**
     * Starts one hour in the past, so the first reload() always passes the one-second throttle.
     */
    private DateTime timeOfLastReload = DateTime.now().minus(Hours.ONE);

    /**
     * Tapping the toolbar's background area closes the overflow menu.
     */
    @OnClick(R.id.mersistBackgroundLight)
    public void onToolbarClick() {
        pres.hide(MenuType.overflow);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the layout already exists while the
        // base class's onCreate runs.
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        pushNotificationDialog = new PushNotificationDialog().show(this);
        // Registers this activity as the manager's event distributor. The manager then calls
        // notify on it.
        application.getManager().setEventDistributor(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        sessionManager = new SessionManager();
        initWebView();
        initPullToRefresh();
        // The menu view and its presenter refer to each other, so the presenter is created after
        // the view and then handed back to it.
        menu = new MainBrowserMenuViewImpl(findViewById(R.id.frame));
        pres = new MainBrowserMenuPresenterImpl(this, menu);
        menu.setPresenter(pres);
        pres.buildMenus(new String[]{
                        "navigation.mainBrowserMenuSideways.id",
                        "navigation.mainBrowserMenuBottom.id",
                        "navigation.overflow.id"},
                MenuLocation.MAINBRROWSER);
        OewaTracker.getInstance().initSurvey(this);
        // The browser presenter is created only after the web view and the menus are set up.
        // getStartingUrl may at once call back into loading methods that need them.
        mainbrowserPresenter = new MainBrowserPresenter(this, FcmsProperties.getInstance(), GlobalState.getInstance());
        mainbrowserPresenter.getStartingUrl();
        // Saves badge id 0 before changing the badge. doOnRestart changes the badge without saving
        // an id.
        new BadgeChanger(this).saveId(0).changeBadge();
        SpaceClearanceHandler.getInstance().initialize(this);
    }

    private void initWebView() {
        // Pages in the web view can reach the bridge object under the JavaScript name "Android".
        webView.addJavascriptInterface(new MainBrowserJavaScriptInterface(this, webView), "Android");
        BaseWebView.setDefaultSettings(webView.getSettings(), this);
        webView.setBrowserView(this);
    }

    private void initPullToRefresh() {
        pull.configureSwipe(this, FcmsProperties.getInstance(), Device.getInstance().isPhone());
    }

    @Override
    public void loadOfflineBib(String fcmsProperty) {
        // The property value is a path, which is resolved against the base URL before it is
        // loaded.
        String offlineBib = BaseClass.getInstance().buildBaseUrl(FcmsProperties.getInstance().getString(fcmsProperty));
        loadContent("url", offlineBib);
    }

    @Override
    public void loadStaticOfflinePage() {
        loadContent("url", new MainWebViewClient().getOfflinePageUrl());
    }

    @Override
    public void onStartUp() {
        // The intent handler turns the launching intent into the start URL.
        loadContent("url", new MainbrowserIntentHandler().onStartUp(getIntent()));
    }

    @Override
    public void loadMainUrl() {
        loadContent("url", BaseClass.getInstance().getBaseDomainWithScheme());
    }

    @Override
    public void loadHomeUrl() {
        loadContent("url", BaseClass.getInstance().getHomeUrl());
    }

    @Override
    public void onStart() {
        QdsStarter.start(this);
        getLogger().debug("onStart");
        super.onStart();
        // Glide requires the disk cache to be cleared off the main thread and the memory cache on
        // it, which is why there are two different executors.
        Needle.onBackgroundThread().execute(() -> Glide.get(getApplicationContext()).clearDiskCache());
        Needle.onMainThread().execute(() -> Glide.get(getApplicationContext()).clearMemory());

        if (isFinished()) {
            getLogger().debug("Steige in onStart aus da finished");
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The base-domain cookie is checked again after every configuration change, before the
        // menus adapt to the new orientation.
        new CookieStateInspector().inspect(this, FcmsCookieManager.getBaseDomainCookie());
        menu.onOrientationChange();
    }

    @Override
    public void onResume() {
        // The overflow menu is hidden first so the activity never resumes with it still open.
        pres.hide(MenuType.overflow);
        super.onResume();
        triggerEvent(Event.InspectCookieState);
        pres.startCustomerTopicRefresher(menu.getMenuList());
        final Intent intent = getIntent();
        // Both extras must be present. A non-numeric page makes Integer.parseInt throw here.
        if (intent.getStringExtra("ePaperId") != null && intent.getStringExtra("ePaperPage") != null) {
            getLogger().debug("::onResume -> openEpaper");
            mainbrowserPresenter.openEpaper(intent.getStringExtra("ePaperId"), Integer.parseInt(intent.getStringExtra("ePaperPage")));
            // Replacing the intent drops the e-paper extras, so the next onResume does not open
            // the same e-paper again.
            setIntent(new Intent());
        } else {
            OewaTracker.getInstance().checkSurvey();
            if (isFinished()) {
                return;
            }
            // The intent handler runs 20 ms later on this thread's handler, after onResume has
            // returned.
            new Handler().postDelayed(() -> new MainbrowserIntentHandler().onResume(MainBrowserActivity.this), 20L);
            // The callback is registered before the refresh, so onNetworkStatusReceived is called
            // with the new status.
            NetworkStatus.setRefreshCallback(this);
            NetworkStatus.refresh(this);
        }
    }

    @Override
    public void onNetworkStatusReceived() {
        setOfflineButtonVisibility();
    }

    private void setOfflineButtonVisibility() {
        // Posted through Poster because the network callback may arrive on any thread and views
        // must be changed on the UI thread.
        Poster.post(() -> {
            getLogger().debug("setOfflineButtonVisibility: " + GlobalState.getInstance().isOnline());
            if (offlineButton == null) {
                offlineButton = findViewById(R.id.offlineButton);
            }
            // The old visibility is kept so a toast appears only on a change. Going from VISIBLE
            // to online shows "reestablished", going from GONE to offline shows the offline toast.
            // A button that is INVISIBLE gives no toast either way.
            final int previousVisibilityState = offlineButton.getVisibility();
            if (GlobalState.getInstance().isOnline()) {
                offlineButton.setVisibility(View.GONE);
                if (previousVisibilityState == View.VISIBLE) {
                    if (!isInBackground()) {
                        Toast.makeText(MainBrowserActivity.this, R.string.internet_connection_reestablished, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                offlineButton.setVisibility(View.VISIBLE);
                if (previousVisibilityState == View.GONE) {
                    showOfflineToast();
                }
            }
        });
    }

    @OnClick(R.id.offlineButton)
    public void offlineButtonClicked(final View view) {
        // The status is captured before the refresh. The offline toast repeats only if the device
        // was offline both before and after the check.
        final boolean previousStatus = GlobalState.getInstance().isOnline();
        NetworkStatus.refresh(MainBrowserActivity.this, () -> {
            if (!previousStatus && !GlobalState.getInstance().isOnline()) {
                showOfflineToast();
            }
        });
    }

    private void showOfflineToast() {
        if (!isInBackground() && !isFinishing()) {
            Toast.makeText(MainBrowserActivity.this, R.string.app_start_offline_titel_dialog, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        getLogger().debug("onRequestPermissionsResult ( " + requestCode + " )");
        // Request code 1000 is the location request handled here. Every other code goes to the
        // base class.
        if (requestCode == 1000) {
            // An interrupted request delivers empty results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                triggerEvent(Event.LocationPermissionGranted);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The work is kept in doOnPause so subclasses can override it without touching the
        // lifecycle call.
        doOnPause();
    }

    protected void doOnPause() {
        pres.stopCustomerTopicRefresher();
        mainbrowserPresenter.updateLastOnPauseTime();
    }

    @Override
    public void onDestroy() {
        getLogger().debug("onDestroy called - " + getClass().getSimpleName());
        // The dialog is dismissed before super.onDestroy, while the window still exists.
        pushNotificationDialog.dismiss();
        super.onDestroy();
        pres.stopCustomerTopicRefresher();
        application.getManager().setEventDistributor(null);

        // Cleanup of billing and notifications is skipped when isFinished() is true.
        if (isFinished()) {
            getLogger().debug("Steige in onDestroy aus da finished");
        } else {
            if (Service.isGooglePlayInstalled(this)) {
                Service.destroy();
            }
            SystemInterface.deleteAllNotifications(this);
        }
    }

    @Override
    public void onStop() {
        getLogger().debug("onStop called - " + getClass().getSimpleName());
        super.onStop();
        if (isFinished()) {
            getLogger().debug("Steige in onStop aus da finished");
        } else {
            // The application manager syncs on every stop unless the activity is finished.
            application.getManager().sync();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        doOnRestart();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results without data return before super, so neither the base class nor fragments see
        // them.
        if (data == null) {
            getLogger().debug("onActivityResult: data -> " + data);
            return;
        }
        getLogger().debug("onActivityResult(" + requestCode + ", " + resultCode + ", " + data.toString() + ")");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void closeNavi() {
        pres.hide(MenuType.menuSideways);
    }

    @Override
    public void closeMore() {
        pres.hide(MenuType.overflow);
    }

    @Override
    public void reload() {
        // Throttled to one reload per second. With the last reload at t, a call at t+0.5 s is
        // ignored and a call at t+1.2 s reloads. isAfter is strict, so exactly one second is still
        // blocked.
        if (hasReloadTimeLimitPassed()) {
            timeOfLastReload = DateTime.now();
            loadContent("url", "reload");
        }
    }

    private boolean hasReloadTimeLimitPassed() {
        DateTime maxTime = timeOfLastReload.plus(Seconds.ONE);
        return DateTime.now().isAfter(maxTime);
    }

    @Override
    public void showToast(final String text) {
        SystemInterface.showToast(this, text, Toast.LENGTH_LONG);
    }

    @Override
    public void showLoginLayer() {
        // Either loads a web login page or lets loginLayerHandler show its native layer, which
        // gets the "view" type.
        if (WebLoginHandler.shouldUseWebview()) {
            loadContent("url", WebLoginHandler.url());
        } else {
            loadContent("view", "loginlayer");
        }
    }

    /**
     * Entry point for every load. Type "url" takes a URL or the keyword "reload", and other types
     * go to loginLayerHandler. Every exception is caught and passed to the logger's panic.
     */
    public void loadContent(final String type, final String value) {
        try {
            if ("url".contains(type)) {
                // "reload" reloads the current URL through UrlLoader when online. When offline it
                // only shows offline feedback.
                if ("reload".equalsIgnoreCase(value)) {
                    if (!GlobalState.getInstance().isOnline()) {
                        OfflineUserFeedback.show(webView.getContext());
                    } else {
                        new UrlLoader().handleUrl(webView, webView.getUrl());
                    }
                } else {
                    if (!GlobalState.getInstance().isOnline()) {
                        getLogger().debug("loadContent: offline, " + value);

                        // Offline status is refreshed before anything is shown. The dialog's retry
                        // calls loadContent again with the same arguments, so it goes through the
                        // online check again. Without the offline cache the app's offline page shows.
                        NetworkStatus.refresh(MainBrowserActivity.this, () -> {
                            if (FcmsProperties.getInstance().getBool("offlineCache")) {
                                new OfflineDialog().show(MainBrowserActivity.this, webView, FcmsProperties.getInstance().getString("offlineCache.urls.epaper"), () -> loadContent(type, value));
                            } else {
                                webView.loadUrl(new MainWebViewClient().getOfflinePageUrl());
                            }
                        });

                    } else {
                        final String toHome = value.replace(BaseClass.getInstance().getBaseDomainWithScheme(), "/");

                        // A repeated home request loads nothing. An OverviewPageBrowserActivity
                        // finishes instead, which returns to the screen below it.
                        if (mainPageLoaded && "/".equals(toHome)) {
                            if (this instanceof OverviewPageBrowserActivity) {
                                finish();
                            }
                        } else {
                            // The flag is set only if UrlLoader reports success and the target was
                            // home.
                            if (new UrlLoader().handleUrl(webView, value) && "/".equals(toHome)) {
                                mainPageLoaded = true;
                            }
                        }
                    }
                }
            } else {
                loginLayerHandler.loadContent(type, value);
            }

        } catch (final Exception e) {
            getLogger().panic(e);
        }
    }


    @Override
    public void goBack() {
        final MainWebChromeClient webChromeClient = webView.getWebChromeClient();
        // A full-screen custom view (for example a video) is closed first. Otherwise the checks
        // below run in order and stop at the first that acts: open menus, login layer, web
        // history.
        if ((webChromeClient != null) && webChromeClient.isFullScreen()) {
            webChromeClient.onHideCustomView();
        } else {
            if (closeAllNavis() || loginLayerHandler.toggleLogin() || mainBrowserGoBack()) {
                getLogger().debug("Bei Zurück-Button-Klick war Navi offen, LoginLayer oder die Webview konnte zurück.");
            } else {
                // Nothing was left to close or go back to, so the subclass hook decides. By
                // default it starts the home-screen activity.
                doLastOperationOnBack();
            }
        }
    }

    private boolean mainBrowserGoBack() {
        if ((webView != null) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    protected boolean closeAllNavis() {
        // Both menus are hidden if either is open, and true counts that back press as handled.
        if (pres.isShown(MenuType.menuSideways) || pres.isShown(MenuType.overflow)) {
            pres.hide(MenuType.menuSideways);
            pres.hide(MenuType.overflow);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void loadUrl(final String url) {
        loadContent("url", url);
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public void onScrollChanged(final int horizontalOffset, final int verticalOffset) {
        pres.onScrollChanged(horizontalOffset, verticalOffset);
    }

    @Override
    public void toogleMore() {
        pres.toogle(MenuType.overflow);
    }

    @Override
    public void showLoginState() {
        // Acts only when logout is INVISIBLE. If it is GONE or already VISIBLE, nothing changes.
        if (logout.getVisibility() == View.INVISIBLE) {
            getUiHelper().hide(login);
            getUiHelper().showView(logout);
        }
    }

    @Override
    public void showLogoutState() {
        // Mirrors showLoginState. Acts only when login is INVISIBLE.
        if (login.getVisibility() == View.INVISIBLE) {
            getUiHelper().showView(login);
            getUiHelper().hide(logout);
        }
    }

    protected void doLastOperationOnBack() {
        startHomeScreenActivity(this);
    }

    public void doOnRestart() {
        new BadgeChanger(this).changeBadge();
        // The badge is updated even when finished, but the presenter refresh is skipped.
        if (!isFinished()) {
            mainbrowserPresenter.refresh();
        }
    }

    @OnClick({R.id.toolbar_menu1, R.id.toolbar_menu2})
    public void toolbarMenuClicked() {
        mainbrowserPresenter.toolbarMenuClicked();
    }


    @OnClick(R.id.toolbar_Logo)
    public void toolbarLogoClicked() {
        // The presenter gets the current online state together with the offline message so it can
        // choose what to show.
        mainbrowserPresenter.toolbarLogoClicked(GlobalState.getInstance().isOnline(), getString(R.string.feedback_user_offline));
    }

    @OnClick(R.id.toolbar_more)
    public void toolbarMoreClicked() {
        mainbrowserPresenter.toolbarMoreClicked();
    }

    @OnClick({R.id.toolbar_login, R.id.toolbar_logout})
    public void toolbarLoginClicked() {
        mainbrowserPresenter.toolbarLoginClicked();
    }

    @OnClick(R.id.toolbar_refresh)
    public void toolbarRefreshClicked() {
        mainbrowserPresenter.toolbarRefreshClicked();
    }

    @OnClick(R.id.toolbar_search)
    public void toolbarSearchClicked() {
        mainbrowserPresenter.toolbarSearchClicked();
    }

    @Override
    public void toogleNavi() {
        pres.toogle(MenuType.menuSideways);
    }

    /**
     * Called through the manager. It updates the menus' customer type and checks cookies, then
     * posts a reload that the one-second throttle may drop.
     */
    @Override
    public void notify(final Object... data) {
        try {
            pres.adjustCostumerType(menu.getMenuList());
            triggerEvent(Event.InspectCookieState);
            Poster.post(this::reload);
        } catch (final Exception e) {
            getLogger().panic(e);
        }
    }

    @Override
    public void triggerEvent(final Event event) {
        try {
            // Every collaborator is null-checked because events can arrive before onCreate has
            // created them, for example from the manager or the bridge.
            if (pres != null) {
                pres.triggerMenuEvent(event);
            }
            if (sessionManager != null) {
                sessionManager.onSessionManagerEvent(event, this);
            }
            if (mainbrowserPresenter != null) {
                mainbrowserPresenter.onEvent(event);
            }
            if (loginLayerHandler != null) {
                loginLayerHandler.onLoginLayerEvent(event);
            }
            if (pull != null) {
                pull.onPullEvent(event);
            }
            if (webView == null) {
                getLogger().debug("Es ist keine WebView innerhalb der MainBrowser-View vorhanden");
            } else {
                // Only these three events affect the web view. OpenLocateSelector runs on the
                // calling thread, while the other two are posted to the main looper.
                if (event == Event.OpenLocateSelector) {
                    pres.hide(MenuType.overflow);
                    webView.loadUrl(JavaScriptInvoke.locate());
                } else if (event == Event.TriggerHtmlNavigation) {
                    new Handler(Looper.getMainLooper()).post(() -> webView.loadUrl(JavaScriptInvoke.triggerHtmlNavigation()));
                } else if (event == Event.LocationPermissionGranted) {
                    getLogger().debug("LocationPermissionGranted");
                    new Handler(Looper.getMainLooper()).post(() -> {
                        final MainWebChromeClient webChromeClient = webView.getWebChromeClient();
                        if (webChromeClient != null) {
                            webChromeClient.triggerGeolocationCallback();
                        }
                    });
                }
            }
        } catch (final Exception e) {
            getLogger().panic(e);
        }
    }

    @Override
    public void setCustomFontOnSectionName() {}

    @Override
    public void showSectionName(String sectionName, boolean enableLoginOrLogout) {}

    @Override
    public void showSectionDescription() {}

    @Override
    public void hideBigLogo() {}

    @Override
    public void showSmallLogo() {}

    public MainBrowserMvp.Presenter getMainBrowserPresenter() {
        return mainbrowserPresenter;
    }

    @Override
    public void onRefresh() {
        // A swipe always reloads the web view directly. It does not go through loadContent, the
        // online check or the reload throttle.
        webView.reload();
        pull.organizeAnim();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // The touch is still passed on at once. The overflow menu is hidden about 100 ms later
            // on the main thread, so a tap on one of its items is delivered before it closes.
            if(pres.isShown(MenuType.overflow)) {
                Needle.onBackgroundThread().execute(() -> {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        getLogger().error(e);
                    }
                    Needle.onMainThread().execute(() -> pres.hide(MenuType.overflow));
                });

            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isInBackground() {
        // Returns true as soon as any process in the returned list has background importance. A
        // null or empty list counts as foreground.
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        if (runningProcesses != null && !runningProcesses.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo runningProcessInfo : runningProcesses) {
                if (runningProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
