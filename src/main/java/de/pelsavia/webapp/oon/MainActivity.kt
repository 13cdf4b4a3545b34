/*
 * Hosts the Flutter app in an audio service fragment activity and binds the ChartBeat channel when
 * the engine is configured.
 */
package de.pelsavia.webapp.oon

import com.ryanheise.audioservice.AudioServiceFragmentActivity
import de.pelsavia.webapp.oon.plugins.ChartBeatMethodCallHandler
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : AudioServiceFragmentActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // setup all platform integrated plugins
        val chartBeatChannel =
            MethodChannel(flutterEngine.dartExecutor.binaryMessenger, ChartBeatMethodCallHandler.CHARTBEAT_CHANNEL)
        // The handler gets the application context rather than this activity.
        chartBeatChannel.setMethodCallHandler(ChartBeatMethodCallHandler(applicationContext))
    }
}
