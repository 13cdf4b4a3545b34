/*
 * Shadows WebView so that loading an http, https or file URL adds it to the static pages list and
 * makes it the URL getUrl returns. It also posts a task to the main looper that replays page
 * start, resource load and page finish to the current client. Nothing reaches the client until
 * that looper is idled. pages is static, so it keeps growing across views and tests run in one
 * JVM.
 */
package de.pelsavia.start;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's web view, which has no web engine, with the part of one the app's web views listen to:
 * loading a page (http, https or file) reports its start, the page as a loaded resource and its end to
 * the view's client, on the main looper, and the view's URL stays that page's, as a browser does. Used through @Config(shadows = ...).
 */
@Implements(WebView.class)
public class LoadingWebView extends ShadowWebView {

	/** The pages loaded so far, oldest first. */
	public static final java.util.List<String> pages = new java.util.ArrayList<>();

	@RealObject
	private WebView view;
	private String page = null;

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		if (url != null && url.matches("^(https?|file):.*")) {
			pages.add(url);
			page = url;
			new Handler(Looper.getMainLooper()).post(() -> {
				WebViewClient client = getWebViewClient();
				// Compared when the posted task runs, not at load time. If a and then b are loaded
				// before the looper runs, the last loaded URL is b, so a's events are dropped and
				// only the newest load is reported.
				if (client != null && url.equals(getLastLoadedUrl())) {
					client.onPageStarted(view, url, null);
					client.onLoadResource(view, url);
					client.onPageFinished(view, url);
				}
			});
		}
	}

	/** The page shown, which a script run in it (javascript:) doesn't change. */
	@Implementation
	@Override
	protected String getUrl() {
		return page;
	}
}
