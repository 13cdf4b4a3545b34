/*
 * Declares the contract between the main screen and its presenter. The presenter reacts to
 * lifecycle, toolbar and login events, and tells the view what to load and show through the View
 * methods. View extends FcmsMvp.View, from which the presenter also uses showToast.
 */
package de.pelsavia.framework.module.mainbrowser;

import de.pelsavia.framework.bootstrap.IEventDistributor;
import de.pelsavia.framework.core.mvp.FcmsMvp;

/**
 * The main screen's view and presenter.
 */
public interface MainBrowserMvp {

    interface View extends FcmsMvp.View {
        /**
         * Receives the config key of the cached page, not its URL, for example
         * offlineCache.urls.epaper.
         */
        void loadOfflineBib(String fcmsProperty);

        void loadStaticOfflinePage();

        /**
         * Called by getStartingUrl only while online.
         */
        void onStartUp();

        void loadMainUrl();

        void loadHomeUrl();

        void loadUrl(String url);

        void showLoginLayer();

        void showLoginState();

        void showLogoutState();

        void reload();

        void closeNavi();

        void closeMore();

        /**
         * Opens the navigation when closed and closes it when open.
         */
        void toogleNavi();

        void toogleMore();

        void setCustomFontOnSectionName();

        void showSectionName(String sectionName, boolean useCustomFont);

        void showSectionDescription();

        void hideBigLogo();

        void showSmallLogo();
    }

    interface Presenter {
        /**
         * isMainPage false makes the section name use the custom font.
         */
        void onCreate(boolean isMainPage);

        void getStartingUrl();

        void openEpaper(String ePaperId, int page);

        void refresh();

        void updateLastOnPauseTime();

        void toolbarMenuClicked();

        void toolbarLogoClicked(boolean isOnline, String offlineMessage);

        void toolbarMoreClicked();

        void toolbarLoginClicked();

        void toolbarRefreshClicked();

        void toolbarSearchClicked();

        void onEvent(IEventDistributor.Event event);

        /**
         * When showLoginState is false the login icon is left untouched.
         */
        void setSectionName(String sectionName, boolean useCustomFont, boolean showLoginState);
    }
}
