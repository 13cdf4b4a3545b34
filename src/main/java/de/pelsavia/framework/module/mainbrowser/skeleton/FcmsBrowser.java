package de.pelsavia.framework.module.mainbrowser.skeleton;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.navigation.view.browser.IWebView;
import de.pelsavia.framework.utility.BuildInfo;
import de.infonline.lib.iomb.IOMBHybridBridge;

/**
 * Allgemeine Implementierung der WebView
 */
public class FcmsBrowser extends WebView implements IWebView {

    /**
     * Every constructor runs init, so cookie and measurement setup applies to all instances,
     * including the helper windows from onCreateWindow.
     */
    public FcmsBrowser(final Context context) {
        super(context);
        init();
    }

    public FcmsBrowser(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FcmsBrowser(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * The four-argument WebView constructor exists only from API 21.
     */
    public FcmsBrowser(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        acceptThirdPartyCookies(this);
        new IOMBHybridBridge().configureWebViewForIOMbHybridMeasurement(this);
    }

    /**
     * Ob Third-Party-Cookie ebenfalls akzeptiert werden sollen. Beachte, dass hier
     * nicht sichergestellt werden kann, ob Third-Party-Cookies grundsätzlich vom
     * System zugelassen werden, wohl aber von uns.
     * <p>
     * Ab Lollipop (API 21) und wenn die Property "allowThirdPartyCookies" gesetzt ist,
     * werden dieser WebView Third-Party-Cookies erlaubt, sonst entscheidet das OS.
     *
     * @param webView Die aktuelle WebView
     */
    private void acceptThirdPartyCookies(WebView webView) {
        // Third-party cookies are enabled only when the API level is at least 21 and the property
        // is true. Otherwise nothing is set and the system default applies.
        // Wir erlauben seit Lollipop ThirdParty-Cookies
        if (BuildInfo.isVersionEqualsOrGreaterThan(Build.VERSION_CODES.LOLLIPOP)
                && FcmsProperties.getInstance().getBool("allowThirdPartyCookies")) {
            Logger.getLogger(this).debug("TPC werden erlaubt");
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            Logger.getLogger(this).debug("TPC werden vom OS bestimmt");
        }
    }


    /**
     * Damit die WebView mittels mobilen Debugger untersucht werden kann, wird das Debugging eingeschaltet.
     * <p>
     * Sofern die Version Android4.4 (Kitkat v19) übereinstimmt oder höher ist, kann der Webview-Debugger eingeschaltet werden
     */
    public static void enableWebContentDebugging() {
        // Applies to every WebView in the process, not just one instance. The static WebView
        // method exists only from API 19.
        if (BuildInfo.isVersionEqualsOrGreaterThan(Build.VERSION_CODES.KITKAT)) {
            try {
                setWebContentsDebuggingEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
