/*
 * Tests the Flutter plugin from the Dart side, inside a Robolectric MainActivity. Method calls on
 * the plugin's channel go through the engine's messenger as Dart's would. Ad platform views are
 * created through the engine's registry, and their event channel is listened to. call and runUntil
 * drive the main looper in 16 ms steps with real sleeps in between, because answers, ad loads and
 * Compose frames all come back on that looper. Other tests show the Compose Ad and rememberAdState
 * directly in a ComposeView and check pixels, semantics and the backend's request log.
 */
package com.zalvedor.adition_nextgen_adsdk

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import backend.Backend
import com.velrolia.sdk_core.AdService
import com.velrolia.sdk_core.Advertisement
import com.velrolia.sdk_core.Event
import com.velrolia.sdk_core.EventType
import com.velrolia.sdk_core.cache.DriveCache
import com.velrolia.sdk_presentation_compose.Ad
import com.velrolia.sdk_presentation_compose.AdComposeRenderRegistry
import com.velrolia.sdk_presentation_compose.AdState
import com.velrolia.sdk_presentation_compose.rememberAdState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import de.pelsavia.webapp.oon.MainActivity
import io.flutter.plugin.common.MethodChannel
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AditionNextgenAdsdkPluginTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            Backend.start()
        }
    }

    /**
     * Each test instance gets a new activity and Flutter engine; the channels and views below all
     * belong to it.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val engine = activity.flutterEngine
    private val dart = engine.dartExecutor.dartMessenger
    private val sdk = MethodChannel(dart, "adition_nextgen_adsdk")

    @Before
    fun initAdService() {
        // Every test starts after a successful init with network id 1234.
        assertEquals("success null", call(sdk, "initAdService", mapOf("networkId" to "1234")))
    }

    /** Lets what a test leaves running (a click's ripple) finish: the next test's looper starts empty, and Compose, which outlives it, would wait for a frame lost with it. */
    @After
    fun settle() {
        // idleFor advances the looper clock by 2 s and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    /** Calls [method] as the Dart side does, running the main looper until the answer comes; the engine takes answers on the main thread only. */
    private fun call(channel: MethodChannel, method: String, arguments: Any? = null): String? {
        val answer = AtomicReference<String>()
        channel.invokeMethod(method, arguments, object : MethodChannel.Result {
            // Each answer is prefixed with its kind and marked when it comes off the main thread,
            // so comparing the string also checks the thread.
            override fun success(result: Any?) = answered("success $result")
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = answered("error $errorCode: $errorMessage")
            override fun notImplemented() = answered("notImplemented")
            fun answered(text: String) = answer.set(if (Looper.myLooper() == Looper.getMainLooper()) text else "$text off the main thread")
        })
        // runUntil gives up after 15 s, and call then returns null.
        runUntil { answer.get() != null }
        return answer.get()
    }

    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        // Each round runs 16 ms of looper time, like one frame, plus 10 ms of real time so
        // background threads can answer.
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(10)
        }
    }

    /** Creates the ad view [id] as the Dart side does and listens on its event channel. */
    private fun adView(contentId: String, id: Int, events: MutableList<Any?>): View {
        // The name includes the view id, so each view's events reach only its own handler; ids
        // must differ between views.
        val channel = "adition_nextgen_adsdk_viewevents_$id"
        // Each event message is a list whose first element is the event map that the tests
        // compare.
        dart.setMessageHandler(channel) { message, _ -> events += (message as List<*>)[0] }
        val params = hashMapOf("contentId" to contentId, "profiles" to HashMap<String, String>(), "keywords" to listOf<String>())
        // Created with the same id that the event channel name was built from.
        val view = engine.platformViewRegistry.createView(activity, "adition_nextgen_adsdk_adview", id, params).view
        activity.addContentView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The handler is registered before listen is sent, so events sent in answer already have a
        // receiver.
        assertEquals("success null", call(MethodChannel(dart, channel), "listen"))
        return view
    }

    /**
     * Fills the activity with a ComposeView showing content; the view stays there for the rest of
     * the test.
     */
    private fun show(content: @Composable () -> Unit) = ComposeView(activity).apply { setContent(content) }
        .also { activity.addContentView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }

    /** Whether the view's composition holds a progress indicator. */
    private fun spinnerShown(view: View) = ((view as ViewGroup).getChildAt(0) as ViewRootForTest).semanticsOwner
        .getAllSemanticsNodes(mergingEnabled = false).any { it.config.contains(SemanticsProperties.ProgressBarRangeInfo) }

    private fun centre(view: View): Int {
        // Draws the whole view and reads its middle pixel; for a 1080 by 1920 view, that is pixel
        // (540, 960).
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap.getPixel(view.width / 2, view.height / 2)
    }

    @Test
    fun initAdServiceRegistersTheDefaultRenderersAndNeedsANetworkId() {
        // Cleared first, so the names listed are the ones this init registers, even though @Before
        // has already initialized.
        AdComposeRenderRegistry.clearRegisteredRenderers()

        assertEquals("success null", call(sdk, "initAdService", mapOf("networkId" to "1234")))
        assertEquals(listOf("nativeimg"), AdComposeRenderRegistry.getAllRendererNames())
        // Without networkId the cast of the missing value fails. The answer is "error " plus code
        // "error", then ": " and a message starting "null cannot be cast".
        assertTrue(call(sdk, "initAdService", mapOf<String, Any>())!!.startsWith("error error: null cannot be cast"))
    }

    @Test
    fun consentAndExternalUidFromDartReachTheNextAdRequest() = runBlocking {
        // Only banner requests for 4811 count, and last picks the newest one, since the log spans
        // all tests.
        val banner = { r: String -> r.startsWith("GET adsdk.adfarm1.velrolia.com/1234/banner?sid=4811&") }
        suspend fun lastRequest(): Uri {
            Advertisement("4811", listOf("nativeimg")).loadAdvertisement()
            return Uri.parse("https://x/" + Backend.requests().last(banner).substringAfter(" "))
        }
        // The true consent flag and the false stability flag show up as gdpr=1 and uid_stable=0.
        call(sdk, "setGdprConsentData", mapOf("gdprConsentData" to "CPXxRfAPXxRfAAfKABENBCgAAAAAAAAAAYgAAAAA", "isGdprRulesEnabled" to true))
        call(sdk, "setExternalUid", mapOf("externalUid" to "reader-0042", "isExternalUidStable" to false))
        val set = lastRequest()
        call(sdk, "clearGdprConsentData")
        call(sdk, "clearExternalId")
        val cleared = lastRequest()

        assertEquals(listOf("CPXxRfAPXxRfAAfKABENBCgAAAAAAAAAAYgAAAAA", "1", "reader-0042", "0"),
            listOf("gdpr_consent", "gdpr", "external_uid", "uid_stable").map { set.getQueryParameter(it) })
        assertTrue(cleared.queryParameterNames.none { it in setOf("gdpr_consent", "gdpr", "external_uid", "uid_stable") })
    }

    @Test
    fun aKnownContentUnitShowsTheSpinnerThenTheAdAndSendsOnLoaded() {
        val events = mutableListOf<Any?>()
        val view = adView("4810", 1, events)
        // Checked right after creation, before the looper runs the load, so this is what the view
        // shows first.
        val spinner = spinnerShown(view)
        runUntil { events.isNotEmpty() }
        // A further 100 ms lets the image reach the screen after onLoaded has been sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        assertTrue(spinner)
        assertFalse(spinnerShown(view))
        // The expected pixel comes from decoding the backend's own image file, so the view's
        // centre must show that image.
        val image = Backend.DATA.resolve("ads/stadtfest.png").toFile().readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(image.getPixel(image.width / 2, image.height / 2), centre(view))
        assertEquals(listOf(mapOf("event" to "onLoaded", "data" to mapOf("adType" to "nativeimg",
            "adName" to "Stadtfest am Hauptplatz", "bannerId" to "880011", "campaignId" to "31337"))), events)
    }

    @Test
    fun anUnknownContentUnitSendsOnErrorWithItsDescription() {
        val events = mutableListOf<Any?>()
        adView("9999", 2, events)
        runUntil { events.isNotEmpty() }

        // Only the first event is checked: the error description for an unknown content id.
        assertEquals(mapOf("event" to "onError", "data" to "Network: client issue"), events.first())
    }

    @Test
    fun aCachedImageThatCannotBeDecodedSendsOnError() {
        // The three bytes are not an image. Stored under the URL of 4811's image, they make the
        // load end in the decoding error asserted below.
        DriveCache.getInstance().put("https://ad-server.example/img/konzertsommer.png", byteArrayOf(1, 2, 3))
        val events = mutableListOf<Any?>()
        adView("4811", 4, events)
        runUntil { events.isNotEmpty() }

        assertEquals(mapOf("event" to "onError", "data" to "Decoding failed"), events.first())
        // Cleared so that later tests load the real image.
        DriveCache.getInstance().clear()
    }

    @Test
    fun aNewAdStateInTheSameAdSendsItsOwnViewabilityPing() {
        // Counts the event requests for content 4810 that end in e=1000.
        val onePercent = { r: String -> r.startsWith("GET ad1.adfarm1.velrolia.com/event?sid=4810&") && r.endsWith("&e=1000") }
        val shown = mutableStateOf(AdState(Advertisement("4810", listOf("nativeimg"))))
        val view = show { Ad(shown.value, Modifier.fillMaxSize()) }
        // Round 0 uses the first AdState. Round 1 puts a new AdState for an equal Advertisement
        // into the same Ad, which must send its own ping instead of counting as already done.
        repeat(2) { moves ->
            if (moves > 0) shown.value = AdState(Advertisement("4810", listOf("nativeimg")))
            val before = Backend.requests().count(onePercent)
            runUntil { shown.value.state == AdState.State.AdReadyToDisplay }
            // Moved as by a scroll, the shown ad's viewability is measured.
            view.setPadding(0, moves + 1, 0, 0)
            runUntil { Backend.requests().count(onePercent) > before }

            // Exactly one more per round: one ping for each AdState.
            assertEquals(before + 1, Backend.requests().count(onePercent))
        }
    }

    @Test
    fun anAdStateReplacedForAnotherAdvertisementStops() = runBlocking {
        // Loaded before it is shown; runBlocking lets the suspending load run inside apply.
        val advertisement = mutableStateOf(Advertisement("4810", listOf("nativeimg")).apply { loadAdvertisement() })
        val states = mutableListOf<AdState>()
        // Appended on every composition, so states grows when the content recomposes with a new
        // advertisement.
        show { states += rememberAdState(advertisement.value) }
        runUntil { states.isNotEmpty() }

        advertisement.value = Advertisement("4811", listOf("nativeimg")).apply { loadAdvertisement() }
        runUntil { states.size > 1 }

        // The first state's scope has been cancelled since a different Advertisement replaced it.
        assertFalse(states.first().scope.isActive)
    }

    @Test
    fun aClickOnTheShownAdOpensItsClickUrlAndSendsTap() {
        val taps = mutableListOf<Event>()
        // Unconfined runs the collector on the emitting thread right away, so a TAP lands in taps
        // without needing the looper.
        val collector = CoroutineScope(Dispatchers.Unconfined).launch {
            AdService.instance.eventHandler!!.events.collect { if (it.eventType == EventType.TAP) taps += it }
        }
        val events = mutableListOf<Any?>()
        val view = adView("4810", 3, events)
        runUntil { events.isNotEmpty() }

        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Action codes 0 and 1 give event times time+0 for down and time+50 for up, both at
            // the view's centre.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50L * action, action, view.width / 2f, view.height / 2f, 0))
        }
        runUntil { taps.isNotEmpty() }
        // Cancelled so the collector does not outlive the test.
        collector.cancel()

        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.newsportal.example/stadtfest/", intent.dataString)
        // single also checks that exactly one TAP came.
        assertEquals("https://www.newsportal.example/stadtfest/", taps.single().url)
    }
}
