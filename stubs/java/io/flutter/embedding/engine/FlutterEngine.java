// Stand-in for the Flutter embedding's FlutterEngine, which can't be had here: no Dart runs. It holds
// the Dart executor's messenger and the platform view registry, and attaches the plug-ins it is given.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterEngine {

	private final DartExecutor dartExecutor = new DartExecutor();
	private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
	private final FlutterPlugin.FlutterPluginBinding binding;

	public FlutterEngine(Context context) {
		binding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(),
				dartExecutor.getBinaryMessenger(), platformViewRegistry);
	}

	public DartExecutor getDartExecutor() {
		return dartExecutor;
	}

	public PlatformViewRegistry getPlatformViewRegistry() {
		return platformViewRegistry;
	}

	/**
	 * Attaches on every call, even a repeat; Flutter adds plug-ins through getPlugins().add, which
	 * skips a plug-in class already added.
	 */
	public void addPlugin(FlutterPlugin plugin) {
		plugin.onAttachedToEngine(binding);
	}
}
