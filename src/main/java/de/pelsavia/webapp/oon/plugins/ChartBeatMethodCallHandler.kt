/*
 * Forwards Flutter method-channel calls to the static ChartBeat Tracker, with one branch per
 * method name, each answering null once the Tracker call returns. Branches that need data expect a
 * map argument whose values are cast to fixed types. A null argument or a missing or mistyped
 * value throws before result is answered. The channel name lives in the companion so that
 * MainActivity binds the same string.
 */
package de.pelsavia.webapp.oon.plugins

import android.content.Context
import com.chartbeat.androidsdk.Tracker
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The context is used only by setupTracker and trackView.
 */
class ChartBeatMethodCallHandler(private val context: Context) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "setupTracker" -> {
                val data = call.arguments as Map<*, *>
                // The standard codec sends Dart ints as Int only when they fit in 32 bits; larger
                // values arrive as Long, and this cast rejects them. The id is passed to the
                // tracker as text, so 12345 becomes "12345".
                val accountId = data["accountId"] as Int
                val siteId = data["siteId"] as String
                Tracker.setupTracker(accountId.toString(), siteId, context)
                result.success(null)
            }
            "trackView" -> {
                val data = call.arguments as Map<*, *>
                val viewId = data["viewId"] as String
                val title = data["title"] as String
                Tracker.trackView(context, viewId, title)
                result.success(null)
            }
            "userInteracted" -> {
                Tracker.userInteracted()
                result.success(null)
            }
            "userLeftView" -> {
                val data = call.arguments as Map<*, *>
                Tracker.userLeftView(data["viewId"] as String)
                result.success(null)
            }
            "pauseTracker" -> {
                Tracker.pauseTracker()
                result.success(null)
            }
            "setUserAnonymous" -> {
                Tracker.setUserAnonymous()
                result.success(null)
            }
            "setUserPaid" -> {
                Tracker.setUserPaid()
                result.success(null)
            }
            "setUserLoggedIn" -> {
                Tracker.setUserLoggedIn()
                result.success(null)
            }
            "setAuthors" -> {
                val data = call.arguments as Map<*, *>
                Tracker.setAuthors(data["authors"] as String)
                result.success(null)
            }
            "setSections" -> {
                val data = call.arguments as Map<*, *>
                Tracker.setSections(data["sections"] as String)
                result.success(null)
            }
            "enableDebugMode" -> {
                // This sets a static flag on Tracker that stays set for the process, and no branch
                // here turns it off.
                Tracker.DEBUG_MODE = true
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    companion object {

        const val CHARTBEAT_CHANNEL = "at.nachrichten.ooen/chartbeat"
    }
}
