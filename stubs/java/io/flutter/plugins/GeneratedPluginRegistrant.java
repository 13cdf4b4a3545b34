// The app's plug-in registrant. A Flutter build generates this file from the app's plug-ins; no
// Flutter build runs here, so it stands in stubs/ as that generated registrant: it registers the ad
// plug-in with the engine.
package io.flutter.plugins;

import com.zalvedor.adition_nextgen_adsdk.AditionNextgenAdsdkPlugin;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {

	private GeneratedPluginRegistrant() {
	}

	public static void registerWith(FlutterEngine flutterEngine) {
		// Unlike Flutter's generated registrants, no try/catch logs a failing plug-in.
		flutterEngine.addPlugin(new AditionNextgenAdsdkPlugin());
	}
}
