/*
 * Connects a Flutter method channel to the AdService ad SDK and registers a platform view factory
 * for ad views. Attaching to the engine opens the channel, stores the application context and
 * registers the factory. Each incoming call is then dispatched by its name. initAdService is the
 * only branch that calls AdService.init; the consent and user-id branches reach the service
 * through getInstance().
 */
package com.zalvedor.adition_nextgen_adsdk

import android.annotation.SuppressLint
import android.content.Context
import com.velrolia.sdk_core.AdService
import com.velrolia.sdk_core.EventHandler
import com.velrolia.sdk_presentation_compose.AdComposeRenderRegistry
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** AditionNextgenAdsdkPlugin */
class AditionNextgenAdsdkPlugin: FlutterPlugin, MethodCallHandler {
  private lateinit var channel : MethodChannel
  @SuppressLint("StaticFieldLeak")
  lateinit var context: Context

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(
      flutterPluginBinding.binaryMessenger,
      "adition_nextgen_adsdk"
    )
    channel.setMethodCallHandler(this)

    context = flutterPluginBinding.applicationContext
    // The view type string must match the one Dart code uses to create ad views, and the factory
    // is given the engine's binary messenger.
    flutterPluginBinding.platformViewRegistry.registerViewFactory(
      "adition_nextgen_adsdk_adview",
      AditionAdViewFactory(flutterPluginBinding.binaryMessenger)
    )
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "initAdService" -> {
        // If the argument is null or not a map, arguments becomes null and the cast below throws
        // before any coroutine starts, so result is never called.
        val arguments = call.arguments as? Map<*, *>
        val networkId = arguments?.get("networkId") as String
        // launch returns at once, so onMethodCall finishes before init does. Only Exception
        // subclasses are caught, and they are reported as ADITION_ERROR with the exception message
        // and no details.
        GlobalScope.launch(Dispatchers.Main) {
          try {
            // The service is initialised before the renderers are registered, and the result is
            // answered only after both finish, exactly once either way, on the main thread as the
            // engine requires.
            AdService.init(networkId, context, EventHandler())
            AdComposeRenderRegistry.registerDefaultAdRenderers()
            result.success(null)
          } catch (e: Exception) {
            result.error("ADITION_ERROR", e.message, null)
          }
        }
      }

      "clearGdprConsentData" -> {
        // Unlike initAdService, these branches run synchronously and answer as soon as the service
        // call returns.
        AdService.getInstance().clearGdprConsentData()
        result.success(null)
      }
      "setGdprConsentData" -> {
        val arguments = call.arguments as? Map<*, *>
        val gdprConsentData = arguments?.get("gdprConsentData") as String
        // No safe call is needed here because the cast above succeeds only when arguments is
        // non-null. A missing flag still throws.
        val isGdprRulesEnabled = arguments["isGdprRulesEnabled"] as Boolean
        AdService.getInstance().setGdprConsentData(gdprConsentData, isGdprRulesEnabled)
        result.success(null)
      }

      "setExternalUid" -> {
        val arguments = call.arguments as? Map<*, *>
        val externalUid = arguments?.get("externalUid") as String
        val isExternalUidStable = arguments["isExternalUidStable"] as Boolean
        AdService.getInstance().setExternalUid(externalUid, isExternalUidStable)
        result.success(null)
      }
      "clearExternalId" -> {
        // Dart callers use the name clearExternalId, which maps to clearExternalUid on the
        // service.
        AdService.getInstance().clearExternalUid()
        result.success(null)
      }

      else -> {
        // Dart sees notImplemented as a MissingPluginException.
        result.notImplemented()
      }
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
