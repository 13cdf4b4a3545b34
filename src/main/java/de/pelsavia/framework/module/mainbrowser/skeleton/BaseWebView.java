package de.pelsavia.framework.module.mainbrowser.skeleton;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.module.navigation.view.browser.IMainBrowserView;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.framework.utility.web.UserAgent;
import de.pelsavia.webapp.oon.R;

/**
 * A WebView with default settings and its own clients, whose pause and resume follow window
 * visibility.
 */
public class BaseWebView extends FcmsBrowser {

    private IMainBrowserView browser;

    protected BaseWebChromeClient webChromeClient;

    public BaseWebView(Context context) {
        super(context);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Führt die Initialisierung der WebView durch
     */
    protected void init() {
        // Runs from the constructor, so a subclass overriding init runs before its own field
        // initialisers.
        setDefaultSettings(getSettings(), getContext());
        setWebViewClient(new BaseWebViewClient());
        setWebChromeClient(new BaseWebChromeClient(this.getContext()));
    }

    /**
     * Setzt defaults WebSettings für den WebView
     *
     * @param settings Die {@link WebSettings}
     */
    public static void setDefaultSettings(WebSettings settings, Context context) {
        // Shared with OfflineCacheTask, which changes the cache mode after this call.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath("/data/data/fcmsWebapp");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportMultipleWindows(true);
        settings.setUserAgentString(UserAgent.getInstance().getUserAgent());
        settings.setSavePassword(false);
    }

    /**
     * Die Seite wird neu geladen
     */
    @Override
    public void reload() {
        // Reloads by loading the current URL again. With no URL yet, nothing happens.
        if (getUrl() != null)
            loadUrl(getUrl());
    }

    /**
     * Führt einen Request durch. Hierzu muss eine URL übergeben werden
     */
    @Override
    public void loadUrl(String url) {
        getLogger().debug("loadUrl(" + url + ")");
        // A null URL is logged and dropped.
        if (url == null) {
            getLogger().error("Die Url ist null");
        } else {
            super.loadUrl(url);
        }
    }

    /**
     * Hole den Logger
     *
     * @return Der Logger
     */
    protected Logger getLogger() {
        return Logger.getLogger(this);
    }

    /**
     * Setzt den {@link BaseWebChromeClient} und merkt ihn sich
     *
     * @param webChromeClient Der {@link BaseWebChromeClient}
     */
    public void setWebChromeClient(BaseWebChromeClient webChromeClient) {
        // Stored so that subclasses can reach the client later.
        this.webChromeClient = webChromeClient;
        super.setWebChromeClient(this.webChromeClient);
    }

    /**
     * This overload accepts only a BaseWebViewClient. A plain WebViewClient goes to the WebView
     * method directly.
     */
    public void setWebViewClient(BaseWebViewClient client) {
        super.setWebViewClient(client);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        getLogger().debug("onWindowVisibilityChanged : " + visibility);
        super.onWindowVisibilityChanged(visibility);

//            Setze, wenn die WebView unsichtbar ist, die WebView auf Pause
        if (visibility == FcmsBrowser.GONE) {

            // Only GONE pauses and only VISIBLE resumes; INVISIBLE leaves the state as it is. The
            // call goes through reflection, and failures are logged rather than thrown.
            try {
                getLogger().debug("setze auf Pause");
                FcmsBrowser.class.getMethod("onPause").invoke(this);
            } catch (Exception ex) {
                getLogger().panic("Fehler beim Pausieren der Webview: " + ex);
            }
//            Setze, wenn die WebView sichtbar ist, die WebView auf Resume
        } else if (visibility == FcmsBrowser.VISIBLE) {

            try {
                getLogger().debug("setze auf resume");
                FcmsBrowser.class.getMethod("onResume").invoke(this);
            } catch (Exception ex) {
                getLogger().panic("Fehler beim Resumen der Webview: " + ex);
            }
        }
    }

    /**
     * Zeigt den Ladeanimation an
     *
     * @param context  Der Context
     * @param layoutID Die Layout-Id der View, welche vor der WebView liegt
     */
    public static void showLoadingAnim(final Context context, final int layoutID) {
        // An Activity context is needed because the layout is looked up by ID. A missing view or
        // progress bar is only logged.
        if (context != null && context instanceof Activity) {
            try {
                View layout = ((Activity) context).findViewById(layoutID);
                UiHelperClass uhc = new UiHelperClass();
                uhc.setColorOnProgressbarCircle(layout.findViewById(R.id.progressBarWebView), context.getString(R.color.mainColor));
                uhc.showView(layout);

            } catch (Exception ex) {
                Logger.getLogger(BaseWebView.class).error("Konnte Lade-Anim nicht zeigen: Exception -> " + ex);
            }
        } else {
            Logger.getLogger(BaseWebView.class).error("Konnte Lade-Anim nicht zeigen: context -> " + context);
        }
    }

    public static void hideLoadingAnim(final Context context, final int layoutID) {
        if (context != null && context instanceof Activity) {
            // Exceptions from the lookup or from hide propagate to the caller.
            View layout = ((Activity) context).findViewById(layoutID);
            new UiHelperClass().hide(layout);
        } else {
            Logger.getLogger(BaseWebView.class).error("Konnte Lade-Anim nicht ausblenden: context -> " + context);
        }
    }

    /**
     * Wird durch Bewegen der Webview getriggert
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the vertical positions are forwarded. Without a browser view set, they go nowhere.
        if (browser == null) return;

        browser.onScrollChanged(t, oldt);
    }

    public void setBrowserView(IMainBrowserView browserView) {
        this.browser = browserView;
    }
}
