/*
 * Builds one AditionAdView for each Flutter platform-view request and hands every view the shared
 * messenger.
 */
package com.zalvedor.adition_nextgen_adsdk

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class AditionAdViewFactory(private val messenger: BinaryMessenger) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
	/**
	 * args are decoded by StandardMessageCodec and treated as a string-keyed map, or as null when
	 * none were sent.
	 */
	override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
		@Suppress("UNCHECKED_CAST")
		val creationParams = args as Map<String, Any>?
		return AditionAdView(context, viewId, creationParams, messenger)
	}
}
