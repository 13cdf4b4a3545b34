// Stand-in for the Flutter embedding's platform view registry, which can't be had here: it keeps the
// factories, and creates a view as the engine does when the Dart side asks for one.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class PlatformViewRegistry {

	private final Map<String, PlatformViewFactory> factories = new HashMap<>();

	/** False when viewTypeId already has a factory. */
	public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
		return factories.putIfAbsent(viewTypeId, factory) == null;
	}

	/** The view that viewTypeId's factory makes for id from the Dart side's creation arguments. */
	public PlatformView createView(Context context, String viewTypeId, int id, Object args) {
		PlatformViewFactory factory = factories.get(viewTypeId);
		if (factory == null) {
			throw new IllegalArgumentException("No factory for view type " + viewTypeId);
		}
		return factory.create(context, id, args);
	}
}
