/*
 * Tests Advertisement and AdService against a backend started once for the class: loading an ad,
 * its error states, the consent and external uid parameters, clicks, and saving and restoring an
 * ad. Backend.requests() is read as lines like "GET host/path?query". The log keeps the requests
 * of earlier tests, so checks count relative to a before value or take the last matching line.
 * Every test starts from AdService.init with network id 1234, which the banner path /1234/banner
 * carries.
 */
package com.velrolia.sdk_core

import android.content.Intent
import android.net.Uri
import android.os.Parcel
import org.robolectric.RuntimeEnvironment
import backend.Backend
import com.velrolia.sdk_core.internal.entities.AdException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdvertisementTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            Backend.start()
        }

        /** Polls the server's log until [count] requests match, then returns those requests. */
        fun awaitRequests(count: Int, match: (String) -> Boolean): List<String> {
            // Up to 100 polls 50 ms apart, about 5 s, since a ping may arrive after the load
            // returns. After that the current matches are returned as they are, so the caller's
            // assertEquals reports any shortfall.
            repeat(100) {
                val found = Backend.requests().filter(match)
                if (found.size >= count) return found
                Thread.sleep(50)
            }
            return Backend.requests().filter(match)
        }
    }

    /**
     * A new handler for each test instance; init hands it to AdService, and the click test reads
     * TAP from its events.
     */
    private val events = EventHandler()

    @Before
    fun initService() {
        AdService.init("1234", RuntimeEnvironment.getApplication(), events)
    }

    /**
     * Every ad built here asks for the nativeimg type only.
     */
    private fun ad(contentId: String) = Advertisement(contentId, listOf("nativeimg"))

    @Test
    fun loadsAKnownContentUnitAndPingsTheImpressionOnce() = runBlocking {
        // Matches only the event request for content 4811 that ends in e=1, so pings from other
        // ads do not count.
        val impression = { r: String -> r.startsWith("GET ad1.adfarm1.velrolia.com/event?sid=4811&") && r.endsWith("&e=1") }
        // The log spans all tests, so the check is made relative to this count.
        val before = Backend.requests().count(impression)
        val advertisement = ad("4811")

        val state = advertisement.loadAdvertisement()

        assertTrue(state is Advertisement.State.Success)
        val meta = advertisement.adMetaData!!
        assertEquals(1234, meta.networkId)
        assertEquals("880012", meta.bannerId)
        assertEquals("Konzertsommer im Hafen", meta.adName)
        assertEquals(mapOf("advertiser" to "Kulturverein", "format" to "medium-rectangle"), meta.adData)
        // awaitRequests returns all matches, so the size is exactly before+1 only if no second
        // ping has come.
        assertEquals(before + 1, awaitRequests(before + 1, impression).size)
        // A second load plus 300 ms of waiting must not add a ping: one impression per
        // Advertisement object.
        advertisement.loadAdvertisement()
        Thread.sleep(300)
        assertEquals(before + 1, Backend.requests().count(impression))
    }

    @Test
    fun anUnknownContentUnitEndsInTheClientError() = runBlocking {
        val state = ad("9999").loadAdvertisement()

        // If the state is not Error, the cast itself fails the test.
        assertEquals(AdError.CLIENT_ISSUE, (state as Advertisement.State.Error).adException.adError)
    }

    @Test
    fun invalidProfilesOrKeywordsStartInTheErrorState() {
        val badProfile = Advertisement("4810", listOf("nativeimg"), profiles = hashMapOf("bad key" to "x"))
        val badKeyword = Advertisement("4810", listOf("nativeimg"), keywords = listOf("two words"))

        // No load is needed here; the key with a space, or the two-word keyword, puts the ad in
        // Error when it is constructed.
        assertFalse(badProfile.responseIsValid)
        assertEquals(AdError.PROFILE_VALIDATION_FAILED, (badProfile.state.value as Advertisement.State.Error).adException.adError)
        assertFalse(badKeyword.responseIsValid)
        assertEquals(AdError.KEYWORDS_VALIDATION_FAILED, (badKeyword.state.value as Advertisement.State.Error).adException.adError)
    }

    @Test
    fun consentAndExternalUidGoIntoTheNextRequestUntilCleared() = runBlocking {
        val banner = { r: String -> r.startsWith("GET adsdk.adfarm1.velrolia.com/1234/banner?sid=4810&") }
        // The true flags show up as gdpr=1 and uid_stable=1 in the request.
        AdService.getInstance().setGdprConsentData("CPXxRfAPXxRfAAfKABENBCgAAAAAAAAAAYgAAAAA", true)
        AdService.getInstance().setExternalUid("reader-0123456789", true)
        ad("4810").loadAdvertisement()
        // A request line starts with the method and a space. Prefixing a dummy scheme and host to
        // the rest makes it a URI, so getQueryParameter can decode the values.
        val withConsent = Uri.parse("https://x/" + Backend.requests().last(banner).substringAfter(" "))

        AdService.getInstance().clearGdprConsentData()
        AdService.getInstance().clearExternalUid()
        ad("4810").loadAdvertisement()
        val cleared = Uri.parse("https://x/" + Backend.requests().last(banner).substringAfter(" "))

        assertEquals("CPXxRfAPXxRfAAfKABENBCgAAAAAAAAAAYgAAAAA", withConsent.getQueryParameter("gdpr_consent"))
        assertEquals("1", withConsent.getQueryParameter("gdpr"))
        assertEquals("reader-0123456789", withConsent.getQueryParameter("external_uid"))
        assertEquals("1", withConsent.getQueryParameter("uid_stable"))
        // After clearing, none of the four parameters may appear, not even with an empty value.
        assertTrue(cleared.queryParameterNames.none { it in setOf("gdpr_consent", "gdpr", "external_uid", "uid_stable") })
    }

    @Test
    fun invalidConsentOrExternalUidIsRefusedAtOnce() {
        // The setters throw right away rather than letting a later load fail.
        assertThrows(AdException::class.java) { AdService.getInstance().setGdprConsentData("no consent", true) }
        assertThrows(AdException::class.java) { AdService.getInstance().setExternalUid("short", true) }
    }

    @Test
    fun aClickOpensTheClickUrlAndEmitsTap() = runBlocking {
        val advertisement = ad("4810")
        advertisement.loadAdvertisement()
        // UNDISPATCHED runs the collector up to its first suspension at once, so it is already
        // collecting when the click emits TAP.
        val tap = async(start = CoroutineStart.UNDISPATCHED) { events.events.first { it.eventType == EventType.TAP } }

        advertisement.triggerAdClick(null)

        // The click URL opens as an ACTION_VIEW activity, which Robolectric records instead of
        // launching.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.newsportal.example/stadtfest/", intent.dataString)
        // A bounded wait, so a missing TAP fails after 5 s instead of blocking runBlocking.
        val event = withTimeout(5000) { tap.await() }
        assertEquals("4810", event.contentId)
        assertEquals("https://www.newsportal.example/stadtfest/", event.url)
    }

    @Test
    fun bundleAndParcelGiveBackTheSameAd() = runBlocking {
        // Every constructor argument is given a value, so the round trips carry more than
        // ad("4810") would.
        val advertisement = Advertisement("4810", listOf("nativeimg"), 3u, 5u, hashMapOf("age" to "30"), listOf("linz"), true)
        advertisement.loadAdvertisement()

        // A saved state outlives the process as a parcel.
        val saved = Parcel.obtain().run { writeBundle(advertisement.saveToBundle()); setDataPosition(0); readBundle(javaClass.classLoader)!! }
        val restored = Advertisement(saved)
        val parcel = Parcel.obtain()
        advertisement.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val unparcelled = Advertisement.CREATOR.createFromParcel(parcel)

        assertEquals(advertisement.adResponse, restored.adResponse)
        assertEquals(advertisement.adMetaData!!.bannerId, restored.adMetaData!!.bannerId)
        assertEquals(advertisement.adResponse, (restored.state.value as Advertisement.State.Success).advertisement.adResponse)
        // Comparing parcel bytes compares every field written, not just the ones asserted above.
        assertEquals(marshalled(advertisement), marshalled(restored))
        assertEquals(marshalled(advertisement), marshalled(unparcelled))
        // An ad that was never loaded must also come back the same from a bundle.
        assertEquals(marshalled(ad("4810")), marshalled(Advertisement(ad("4810").saveToBundle())))
    }

    /**
     * A new Parcel for each call; marshall gives its raw bytes, and as a list they can be compared
     * with assertEquals.
     */
    private fun marshalled(advertisement: Advertisement): List<Byte> {
        val parcel = Parcel.obtain()
        advertisement.writeToParcel(parcel, 0)
        return parcel.marshall().toList()
    }
}
