/*
 * Sends the calls the Dart side would make over the Chartbeat method channel of a fully set-up
 * MainActivity's Flutter engine. It checks that each call reaches the static fields of the
 * Chartbeat Tracker. Every reply is recorded in answers, so the final assertion checks the kind
 * and order of all ten replies.
 */
package de.pelsavia.webapp.oon.plugins

import com.chartbeat.androidsdk.Tracker
import de.pelsavia.webapp.oon.MainActivity
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChartBeatMethodCallHandlerTest {

    @Test
    fun theDartCallsReachTheTrackerAndAnUnknownOneIsNotImplemented() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val channel = MethodChannel(activity.flutterEngine.dartExecutor.dartMessenger, ChartBeatMethodCallHandler.CHARTBEAT_CHANNEL)
        val answers = mutableListOf<String>()
        // Each reply is appended as text. The assertions placed right after a call expect its
        // handler to have run by then.
        fun call(method: String, arguments: Any? = null) = channel.invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) { answers += "success $result" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answers += "error $errorCode" }
            override fun notImplemented() { answers += "notImplemented" }
        })

        // accountId is sent as an Int and expected back on the Tracker as the string "54321".
        call("setupTracker", mapOf("accountId" to 54321, "siteId" to "newsportal.example"))
        call("trackView", mapOf("viewId" to "/lokales", "title" to "Lokales"))
        assertEquals(listOf("54321", "newsportal.example", "/lokales", "Lokales"), listOf(Tracker.accountId, Tracker.siteId, Tracker.viewId, Tracker.title))
        call("userLeftView", mapOf("viewId" to "/lokales"))
        // userLeftView clears the tracked view id.
        assertNull(Tracker.viewId)
        // Each user-type method takes no arguments and sets userType to its matching word.
        for ((method, userType) in listOf("setUserAnonymous" to "anonymous", "setUserLoggedIn" to "loggedIn", "setUserPaid" to "paid")) {
            call(method)
            assertEquals(userType, Tracker.userType)
        }
        call("setAuthors", mapOf("authors" to "Anna Berger"))
        call("setSections", mapOf("sections" to "Lokales,Sport"))
        call("enableDebugMode")
        // setUserVip has no handler, so its reply is notImplemented. It is the tenth reply, after
        // nine successes with a null result.
        call("setUserVip")

        assertEquals(listOf("Anna Berger", "Lokales,Sport"), listOf(Tracker.authors, Tracker.sections))
        assertTrue(Tracker.DEBUG_MODE)
        assertEquals(List(9) { "success null" } + "notImplemented", answers)
    }
}
