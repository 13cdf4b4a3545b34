/*
 * WebView subclass that installs a MainWebViewClient and a MainWebChromeClient in each constructor
 * and keeps the chrome client so getWebChromeClient returns it with its own type. loadUrl picks
 * what to load from connectivity and the offlineCache property; touch events pass through
 * unchanged.
 */
package de.pelsavia.framework.module.mainbrowser.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;

import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.mainbrowser.MainBrowserOfflineCache;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebView;
import de.pelsavia.framework.module.navigation.view.browser.IWebView;
import de.pelsavia.framework.module.tracking.szm.IOLTracker;
import de.pelsavia.framework.utility.BaseClass;

public class MainWebView extends BaseWebView implements View.OnTouchListener, IWebView
{
    private float initX = 0f;
    private float initY = 0f;
    private float lastX = 0f;
    private float lastY = 0f;
    private MainWebChromeClient mainWebChromeClient = null;
    private boolean paging = false;
    private boolean scrolling = false;

    public MainWebView(final Context context) {
        super(context);

        setWebViewClient(new MainWebViewClient());
        setWebChromeClient(mainWebChromeClient = new MainWebChromeClient(this));
    }

    public MainWebView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setWebViewClient(new MainWebViewClient());
        setWebChromeClient(mainWebChromeClient = new MainWebChromeClient(this));
    }

    public MainWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setWebViewClient(new MainWebViewClient());
        setWebChromeClient(mainWebChromeClient = new MainWebChromeClient(this));
    }

    @Override
    public void loadUrl(String url) {
        if(url == null) {
            getLogger().panic("Fehler beim Laden der Url: url == null im mainBrowser");
            return;
        }

        if(!GlobalState.getInstance().isOnline() && FcmsProperties.getInstance().getBool("offlineCache")) {
            getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            getSettings().setAllowFileAccess(true);
            getSettings().setAllowContentAccess(true);

            if(MainBrowserOfflineCache.getIndexFilePath(getContext(), url) != null) {
                super.loadUrl("file://" + MainBrowserOfflineCache.getIndexFilePath(getContext(), url));
            } else {
                if(url.contains("javascript:iom.setMultiIdentifier")) {
                    IOLTracker.getInstance().addToMultiIdentifierQueue(url, this);
                } else {
                    getLogger().panic("Fehler beim Laden der cachedIndexUrl: url -> " + url);
                }
            }
        } else {
            if(GlobalState.getInstance().isOnline() && url.startsWith("file://") == true) {
                super.loadUrl(BaseClass.getInstance().getHomeUrl());
            } else {
                super.loadUrl(url);
            }
        }
    }

    @Override
    public MainWebChromeClient getWebChromeClient() {
        return mainWebChromeClient;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event)
    {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event)
    {
        // Returning false leaves every touch unconsumed, so the WebView's own handling still runs.
        return false;
    }
}
