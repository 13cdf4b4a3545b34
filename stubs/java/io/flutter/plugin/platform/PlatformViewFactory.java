// Stand-in for the Flutter embedding's PlatformViewFactory, which can't be had here. Creation
// arguments arrive as objects, so the codec is not used.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;

public abstract class PlatformViewFactory {

	protected PlatformViewFactory(StandardMessageCodec createArgsCodec) {
	}

	public abstract PlatformView create(Context context, int viewId, Object args);
}
