/*
 * Holds the main screen's logic behind MainBrowserMvp: it chooses the first page by connectivity
 * and config, closes open menus before each toolbar action, and keeps the login icon in step with
 * login events. It reaches the screen only through the View interface, except that refresh() and
 * openEpaper() cast the view to Activity, so the view must be an Activity. The Refresh helper
 * lives as long as the presenter, so a result set in refresh() stays with it.
 */
package de.pelsavia.framework.module.mainbrowser.presenter;

import android.app.Activity;

import de.pelsavia.framework.bootstrap.IEventDistributor;
import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.mainbrowser.MainBrowserMvp;
import de.pelsavia.framework.module.mainbrowser.utilities.MainBrowserJavaScriptInterface;
import de.pelsavia.framework.module.mainbrowser.utilities.Refresh;
import de.pelsavia.framework.module.reminder.ReminderController;
import de.pelsavia.framework.utility.ResultCode;

/**
 * What the main screen does: its first page (online the start page, offline the cached e-paper page or
 * the offline page), the toolbar's buttons, the login icon and the refresh when it comes back.
 */
public class MainBrowserPresenter implements MainBrowserMvp.Presenter {

    private final MainBrowserMvp.View view;
    private final FcmsProperties properties;
    private final GlobalState state;
    /**
     * One Refresh instance for the presenter's lifetime.
     */
    private final Refresh refresher = new Refresh();

    public MainBrowserPresenter(MainBrowserMvp.View view, FcmsProperties properties, GlobalState state) {
        this.view = view;
        this.properties = properties;
        this.state = state;
    }

    /** A page other than the main one names its section in the section font. */
    @Override
    public void onCreate(boolean isMainPage) {
        if (!isMainPage) {
            view.setCustomFontOnSectionName();
        }
    }

    @Override
    public void getStartingUrl() {
        // Offline with the cache on, the cached e-paper page is loaded by its config key; offline
        // without it, the static page; only online the normal start-up runs.
        if (!state.isOnline() && properties.getBool("offlineCache")) {
            view.loadOfflineBib("offlineCache.urls.epaper");
        } else if (!state.isOnline()) {
            view.loadStaticOfflinePage();
        } else {
            view.onStartUp();
        }
    }

    @Override
    public void openEpaper(String ePaperId, int page) {
        // Built with a null second argument only to reach its openEpaper.
        new MainBrowserJavaScriptInterface((Activity) view, null).openEpaper(ePaperId, page);
    }

    /**
     * The screen is back in front: sent back to it (its own code as target), a due rating prompt is offered
     * and the page stays; otherwise the page is reloaded.
     */
    @Override
    public void refresh() {
        Activity activity = (Activity) view;
        // check() decides from the intent whether the screen was sent back to itself; only then do
        // the rating prompt and setResult() run before the refresher starts.
        if (ResultCode.getInstance().check(activity, activity.getIntent())) {
            ReminderController.onActivityResult();
            refresher.setResult();
        }
        refresher.start(activity);
    }

    @Override
    public void updateLastOnPauseTime() {
        state.updateLastOnPauseTime();
    }

    @Override
    public void toolbarMenuClicked() {
        // The other menu is closed first, so navigation and "more" are never open together.
        view.closeMore();
        view.toogleNavi();
    }

    @Override
    public void toolbarLogoClicked(boolean isOnline, String offlineMessage) {
        view.closeNavi();
        view.closeMore();
        // Offline the home page is not loaded; the given message is shown instead.
        if (isOnline) {
            view.loadHomeUrl();
        } else {
            view.showToast(offlineMessage);
        }
    }

    @Override
    public void toolbarMoreClicked() {
        view.closeNavi();
        view.toogleMore();
    }

    @Override
    public void toolbarLoginClicked() {
        view.closeNavi();
        view.closeMore();
        view.showLoginLayer();
    }

    @Override
    public void toolbarRefreshClicked() {
        view.closeNavi();
        view.closeMore();
        view.reload();
    }

    @Override
    public void toolbarSearchClicked() {
        view.closeNavi();
        view.closeMore();
        // The search button opens the site's archive path.
        view.loadUrl("/archiv/");
    }

    /** The login icon follows the login state. */
    @Override
    public void onEvent(IEventDistributor.Event event) {
        // Events other than login and logout are ignored.
        if (event == IEventDistributor.Event.LoggedIn) {
            view.showLoginState();
        } else if (event == IEventDistributor.Event.LoggedOut) {
            view.showLogoutState();
        }
    }

    @Override
    public void setSectionName(String sectionName, boolean useCustomFont, boolean showLoginState) {
        view.showSectionName(sectionName, useCustomFont);
        if (showLoginState) {
            // Reuses onEvent, so the icon follows the current login state the same way it follows
            // an event.
            onEvent(state.isLogged() ? IEventDistributor.Event.LoggedIn : IEventDistributor.Event.LoggedOut);
        }
    }
}
