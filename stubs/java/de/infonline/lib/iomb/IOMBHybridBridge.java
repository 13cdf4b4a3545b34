// Stand-in for INFOnline's IOMB bridge between app and web measurement, which can't be had here: it
// keeps the web views it was asked to configure (readable back) and measures nothing.
package de.infonline.lib.iomb;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class IOMBHybridBridge {

	private static final List<WebView> CONFIGURED = new ArrayList<>();

	/**
	 * This only records the view, where the library adds a JavaScript bridge.
	 */
	public void configureWebViewForIOMbHybridMeasurement(WebView webView) {
		synchronized (CONFIGURED) {
			CONFIGURED.add(webView);
		}
	}

	public static boolean isConfigured(WebView webView) {
		synchronized (CONFIGURED) {
			return CONFIGURED.contains(webView);
		}
	}
}
