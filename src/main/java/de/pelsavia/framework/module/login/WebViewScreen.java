/*
 * Base for login-layer screens that show a web page instead of native views. initWebViewLayout
 * inflates the layout, sets up the browser, adds the layout to the screen's parent and shows the
 * wait info until the first page finishes loading. It also records the wrapper view in
 * webviewWrapper. destroyWebViewWrapper later uses that field to tear the content down, so it does
 * nothing before initWebViewLayout has run. initHtmlRegistrationUi puts both steps together with a
 * JavaScript bridge chosen by a type string.
 */
package de.pelsavia.framework.module.login;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import de.pelsavia.framework.bootstrap.IEventDistributor;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebChromeClient;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebView;
import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;
import de.pelsavia.webapp.oon.R;

/**
 * Parent for Screens containing a webview.
 */
public abstract class WebViewScreen extends Screen {

    /**
     * Set by initWebViewLayout and reset to null by destroyWebViewWrapper; null means no web
     * content is currently attached.
     */
    private ViewGroup webviewWrapper;

    protected WebViewScreen(final LoginLayerHandler handler, final ViewGroup group, final String back, final String name, final boolean isBack) {
        super(handler, group, back, name, isBack);
    }

    /**
     * Inflates the layout, inits the webview with default settings, provides it with a {@link WebViewClient} and a
     * {@link BaseWebChromeClient} and adds the layout to its parent.
     *
     * @see FcmsBrowser
     * @see android.webkit.WebViewClient
     * @see android.webkit.WebChromeClient
     * @param layoutId R.layout to use
     * @param webviewWrapperId R.id.wrapper_of_webview - most probably a LinearLayout containing the FcmsBrowser
     * @return the inflated {@link FcmsBrowser}, or null on error.
     */
    protected FcmsBrowser initWebViewLayout(final int layoutId, final int webviewWrapperId ){
        try {
            // Every step up to the return sits inside one try, so any exception is logged and the
            // method returns null; callers must null-check the result.
            final ViewGroup layout = inflateLayout(layoutId);
            webviewWrapper = layout.findViewById(webviewWrapperId);

            // The browser is always looked up by R.id.login_webview, whatever wrapper id is
            // passed, so every layout used here must contain that id.
            final FcmsBrowser mainBrowser = layout.findViewById(R.id.login_webview);

            final RelativeLayout.LayoutParams wvParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);


            BaseWebView.setDefaultSettings(mainBrowser.getSettings(),context);

            parent.addView(layout);
            // The wait info is switched on before the page starts loading and switched off again
            // in onPageFinished below.
            handler.toogleWaitInfo(true);

            mainBrowser.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageFinished(final WebView view, final String url) {
                    super.onPageFinished(view, url);
                    // The view's context is cast to Activity, so the browser must live inside an
                    // Activity.
                    final Activity context = (Activity) view.getContext();
                    context.runOnUiThread(() -> WebViewScreen.this.handler.toogleWaitInfo(false));
                    // Only activities that implement IEventDistributor are told to inspect the
                    // cookie state once a page has finished.
                    if (context instanceof IEventDistributor) {
                        ((IEventDistributor) context).triggerEvent(IEventDistributor.Event.InspectCookieState);
                    }
                }
            });
            mainBrowser.setWebChromeClient(new BaseWebChromeClient(layout.getContext()));
            mainBrowser.setLayoutParams(wvParams);

            return mainBrowser;
        } catch (final Exception e) {
            getLogger().error(e);
            return null;
        }

    }

    /**
     * Removes every child of the wrapper's parent, not just the wrapper. It returns early if
     * nothing was inflated or the wrapper is already detached. Clearing the field makes a second
     * call a no-op.
     */
    protected void destroyWebViewWrapper() {
        try {
            if (getWebviewWrapper() == null || getWebviewWrapper().getParent() == null) {
                return;
            }
            final ViewGroup parentOfwebViewWrapper = (ViewGroup) getWebviewWrapper().getParent();
            parentOfwebViewWrapper.removeAllViews();
            webviewWrapper = null;
        } catch (final Exception e) {
            getLogger().error(e);
        }
    }

    protected ViewGroup getWebviewWrapper() {
        return webviewWrapper;
    }

    /**
     * Loads the given url into a web-based registration layout and exposes the bridge under the
     * name "Android".
     */
    protected void initHtmlRegistrationUi(final String url, final String jsInterfaceType) {
        final FcmsBrowser browser = initWebViewLayout(R.layout.login_screen_registration_webview, R.id.login_webview_wrapper);
        if (browser != null) {
            browser.addJavascriptInterface(getJsInterface(jsInterfaceType, browser), "Android");
            browser.loadUrl(url);
        }
    }

    /**
     * Matching ignores case, so "Login" and "LOGIN" both give LoginScreenJavascriptInterface. Any
     * other value logs a panic, and a plain Object is returned and registered in its place.
     */
    private Object getJsInterface(final String type, final FcmsBrowser browser) { // NOSONAR -> no better idea
        Object javascriptInterface = new Object();// NOSONAR -> no better idea
        if ("registration".equalsIgnoreCase(type)) {
            javascriptInterface = new RegistrationScreen.RegistrationScreenJavascriptInterface(browser);
        } else if ("login".equalsIgnoreCase(type)) {
            javascriptInterface = new LogInScreen.LoginScreenJavascriptInterface(browser);
        } else if ("forgotUsername".equalsIgnoreCase(type)) {
            javascriptInterface = new ForgotUsernameScreen.ForgotUserNameScreenJavascriptInterface(browser);
        } else if ("password".equalsIgnoreCase(type)) {
            javascriptInterface = new PasswordScreen.PasswordScreenJavascriptInterface(browser);
        } else {
            getLogger().panic("Konnte kein Javascriptinterface dem Typ: " + type + " zuordnen.");
        }
        return javascriptInterface;
    }
}
