/*
 * Picks, by the URL's scheme and the config's exceptional list, where a URL coming from a web view
 * is opened, and reports whether it was dealt with.
 */
package de.pelsavia.framework.utility.web;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import de.pelsavia.framework.core.ApplicationWrapper;
import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.module.externalbrowser.ExternalBrowser;
import de.pelsavia.framework.module.mainbrowser.UrlRouter;
import de.pelsavia.framework.utility.BasicClass;

/**
 * Takes every URL a web view of the app is to open: scripts and local pages load in the view, extern://
 * links in the app's external browser, the config's exceptional URLs in the device's browser, other
 * schemes (mail, phone, store) in the app the device has for them, and the rest goes to the
 * {@link UrlRouter}.
 */
public class UrlLoader extends BasicClass {

	/** @return true when the URL was taken care of (the web view itself must not load it) */
	public boolean handleUrl(WebView webView, String url) {
		// Null input is logged and returns false. This is the only case in which the web view is
		// left to load the URL itself.
		if (webView == null || url == null) {
			getLogger().error("handleUrl: webView -> " + webView + ", url -> " + url);
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		if ("javascript".equals(scheme) || "file".equals(scheme) || "about".equals(scheme)) {
			webView.loadUrl(url);
		} else if ("extern".equals(scheme)) {
			new ExternalBrowser(webView.getContext()).openInExternalWebView(webView.getContext(), url);
		} else if (isExceptional(webView, url)) {
			BaseActivity.loadUrlInExternalBrowser(webView.getContext(), url);
		} else if (scheme == null || "http".equals(scheme) || "https".equals(scheme) || "fcmsapp".equals(scheme)) {
			// A null scheme, as in a relative URL such as "/news", also goes to the router.
			new UrlRouter().inspect(url, webView);
		} else {
			try {
				// If no app takes the scheme, startActivity throws. The error is only logged, and
				// the URL still counts as handled.
				webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				getLogger().error(e);
			}
		}
		return true;
	}

	private boolean isExceptional(WebView webView, String url) {
		// Without an ApplicationWrapper as the application, no URL counts as exceptional.
		return webView.getContext().getApplicationContext() instanceof ApplicationWrapper
				&& ((ApplicationWrapper) webView.getContext().getApplicationContext()).getExceptionalUrl().isExceptional(url);
	}
}
