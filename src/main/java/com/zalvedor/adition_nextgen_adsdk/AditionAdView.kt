/*
 * Hosts a Jetpack Compose ad inside a Flutter platform view and reports the ad's outcome to Dart
 * over an event channel that belongs to this view alone. The constructor reads the creation
 * parameters, builds a ComposeView that renders FlutterAdView, and registers the view as the
 * channel's stream handler. FlutterAdView pushes onError or onLoaded maps into the sink that
 * onListen stored, and dispose or onCancel clear that sink.
 */
package com.zalvedor.adition_nextgen_adsdk

import android.content.Context
import android.view.View
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import com.velrolia.sdk_presentation_compose.Ad
import com.velrolia.sdk_presentation_compose.AdState
import com.velrolia.sdk_presentation_compose.LocalAdState
import com.velrolia.sdk_presentation_compose.rememberAdState
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.platform.PlatformView

class AditionAdView(
		context: Context,
		id: Int,
		creationParams: Map<String, Any>?,
		messenger: BinaryMessenger
) : PlatformView, EventChannel.StreamHandler {

	override fun getView(): View = adView
	private val adView: View
	var eventSink: EventChannel.EventSink? = null
	/**
	 * The view id is appended to the channel name, so for id 3 the Dart side must listen on
	 * adition_nextgen_adsdk_viewevents_3.
	 */
	private val eventChannel = EventChannel(messenger, "adition_nextgen_adsdk_viewevents_$id")

	init {
		val view = ComposeView(context)
		view.setContent {
			// contentId, profiles and keywords are cast to non-null types, so an absent key or a
			// null map throws here; only windowId may be missing.
			@Suppress("UNCHECKED_CAST")
			FlutterAdView(
					creationParams?.get("contentId") as String,
					creationParams["windowId"] as Int?,
					creationParams["profiles"] as HashMap<String, String>,
					creationParams["keywords"] as List<String>
			)
		}
		adView = view
		eventChannel.setStreamHandler(this)
	}

	@Composable
	fun FlutterAdView(contentId: String, windowId: Int?, profiles: HashMap<String, String>, keywords: List<String>) {
		// toUInt keeps the bit pattern, so a negative windowId such as -1 becomes 4294967295.
		val adState = rememberAdState(
				contentId,
				windowId?.toUInt(),
				null,
				profiles = profiles,
				dynamicKeywords = keywords
		)

		CompositionLocalProvider(LocalAdState provides adState) {
			// While Dart is not listening, eventSink is null and the event is dropped, not queued.
			when (val state = adState.state) {
				is AdState.State.Error -> eventSink?.success (
						mapOf(
								"event" to "onError",
								"data" to state.adException.adError.description
						)
				)
				is AdState.State.AdReadyToDisplay -> eventSink?.success(
						mapOf(
								"event" to "onLoaded",
								"data" to mapOf(
										"adType" to adState.adMetaData?.adType,
										"adName" to adState.adMetaData?.adName,
										"bannerId" to adState.adMetaData?.bannerId,
										"campaignId" to adState.adMetaData?.campaignId
								)
						)
				)
				is AdState.State.Loading, AdState.State.Caching -> Box(
						modifier = Modifier.fillMaxSize(),
						contentAlignment = Alignment.Center
				) {
					CircularProgressIndicator(
							modifier = Modifier.size(32.dp),
							color = Color.Gray
					)
				}
				else -> {}
			}

			// The ad is composed in every state, so the progress indicator is added alongside it
			// and does not replace it.
			Ad(adState, Modifier.fillMaxSize())
		}
	}

	override fun dispose() {
		eventSink = null
		eventChannel.setStreamHandler(null)
	}

	override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink?) {
		this.eventSink = eventSink
	}

	override fun onCancel(arguments: Any?) {
		this.eventSink = null
	}
}
