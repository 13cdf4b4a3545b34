/*
 * Sends the SDK's HTTPS requests for ads, bitmaps, event pings, user tags and tracking, all
 * sharing one WebView cookie store. Each request method opens an HttpsURLConnection on the IO
 * dispatcher and attaches the stored ad-server cookie, then ends in closeOpenConnections, which
 * saves any Set-Cookie header and disconnects. Ad responses flow from mapStatusCode through
 * decodeResponseData and createStringFromResponse to decodeAdResponse, and each failure along that
 * path becomes an AdException. The GDPR and identity parameters are held here and passed into the
 * ad URL; they stay null until their getters create defaults.
 */
package com.velrolia.sdk_core.internal

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.webkit.CookieManager
import com.velrolia.sdk_core.AdError
import com.velrolia.sdk_core.TagRequest
import com.velrolia.sdk_core.cache.DriveCache
import com.velrolia.sdk_core.internal.constants.Constants
import com.velrolia.sdk_core.internal.entities.AdException
import com.velrolia.sdk_core.internal.entities.GDPRParameters
import com.velrolia.sdk_core.internal.entities.IdentityServiceParameters
import com.velrolia.sdk_core.internal.entities.TrackRequest
import com.velrolia.sdk_core.internal.model.AdResponse
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Implements the [SDKHttpClient] interface.
 */
internal class HttpClient(
    private val networkId: String,
    private val json: Json
) : SDKHttpClient {

    /**
     * Stays null until getGdprParameters first runs, and getAdvertisement passes the field as it
     * is. An ad URL built before that call therefore gets null rather than default parameters.
     */
    private var gdprParameters: GDPRParameters? = null
    private var identityServiceParameters: IdentityServiceParameters? = null

    /**
     * This is the process-wide WebView cookie store, shared with any WebView in the app. Every
     * request reads the ad-server cookie from it, and closeOpenConnections writes new cookies
     * back.
     */
    internal val cookieManager = CookieManager.getInstance()
    internal val COOKIE_HEADER = "Cookie"
    internal val MAX_TIMEOUT = 10000

    private val SET_COOKIE_HEADER = "Set-Cookie"

    /**
     * The handler only logs. withContext rethrows failures from its block, so callers still see
     * the exceptions.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        exception.printStackTrace()
    }

    /**
     * Returns the decoded ad or throws the AdException raised by mapStatusCode. Other errors, such
     * as a connect timeout, also reach the caller because nothing here catches them.
     */
    override suspend fun getAdvertisement(
        contentId: String,
        rendererNames: List<String>,
        wi: UInt?,
        timeoutAfterSeconds: UInt?,
        profiles: Map<String, String>,
        keywords: List<String>?,
        gdprPd: Boolean?
    ): AdResponse = withContext(Dispatchers.IO + exceptionHandler) {

        val url = UrlBuilder.buildUrl(
            networkId,
            contentId,
            Constants.AD_TYPES_LIST,
            wi,
            profiles,
            rendererNames,
            keywords.orEmpty(),
            this@HttpClient.gdprParameters,
            gdprPd,
            this@HttpClient.identityServiceParameters
        )
        val urlConnection = (URL(url).openConnection() as HttpsURLConnection).apply {
            connectTimeout = getTimeForConnectionTimeout(timeoutAfterSeconds)
        }
        cookieManager.getCookie("https://ad-server.example")?.let {
            urlConnection.setRequestProperty(COOKIE_HEADER, it)
        }

        // The finally block still saves cookies and disconnects when mapStatusCode throws, for
        // example on a 404.
        return@withContext try {
            mapStatusCode(urlConnection)
        } finally {
            closeOpenConnections(urlConnection)
        }
    }

    /**
     * The raw bytes are cached under the URL string before decoding. A failing download or cache
     * write ends as a failed Result instead of a thrown exception.
     */
    override suspend fun downloadBitmap(urlString: String): Result<Bitmap> = runCatching {
        return@runCatching withContext(Dispatchers.IO + exceptionHandler) {
            val url = URL(urlString)
            val cache = DriveCache.getInstance()
            cache.put(urlString, url.readBytes())
            BitmapFactory.decodeByteArray(url.readBytes(), 0, url.readBytes().size)
        }
    }

    /**
     * A non-200 code is only logged, so the Result is still a success. Only thrown errors, such as
     * a failed connect, produce a failure, which onFailure also logs.
     */
    override suspend fun notifyEvent(urlString: String): Result<Unit> = runCatching {
        return@runCatching withContext(Dispatchers.IO + exceptionHandler) {
            val url = URL(urlString)
            val urlConnection = (url.openConnection() as HttpsURLConnection).apply {
                connectTimeout = MAX_TIMEOUT
            }

            cookieManager.getCookie("https://ad-server.example")?.let {
                urlConnection.setRequestProperty(COOKIE_HEADER, it)
            }

            // The finally block runs closeOpenConnections even if reading the code throws, so
            // cookies are stored and the connection is released.
            try {
                // The first responseCode read sends the request, and the later reads reuse the
                // same code.
                Log.i("HttpClient", "notifyEvent: event notified, return code is ${urlConnection.responseCode}")

                if (urlConnection.responseCode != HttpURLConnection.HTTP_OK) {
                    Log.e("HttpClient", "Failed to notify event. Response code - ${urlConnection.responseCode}")
                }
            } finally {
                closeOpenConnections(urlConnection)
            }
        }
    }.onFailure {
        Log.e("HttpClient", "Failed to notify event: $it")
    }

    /**
     * Makes sure the store accepts cookies, then sends one request carrying the stored cookies so
     * the server can set or refresh them. No response is read here; the header lookup in
     * closeOpenConnections makes the connection send the request and pick up Set-Cookie.
     */
    override suspend fun checkAndSetCookies(timeoutAfterSeconds: UInt?) = withContext(Dispatchers.IO + exceptionHandler) {
        if (!cookieManager.acceptCookie()) {
            cookieManager.setAcceptCookie(true)
        }

        val url = "https://ad-server.example/1/i?raw=1%27"
        val urlConnection =
            (URL(url).openConnection() as HttpsURLConnection).apply {
                connectTimeout = getTimeForConnectionTimeout(timeoutAfterSeconds)
            }

        if (cookieManager.hasCookies()) {
            cookieManager.getCookie("https://ad-server.example")?.let {
                urlConnection.setRequestProperty(COOKIE_HEADER, it)
            }
        }

        closeOpenConnections(urlConnection)
    }

    /**
     * The response code is read only to send the request, so any status counts as success. Only
     * thrown errors reach onFailure.
     */
    override suspend fun tagUser(tagRequests: List<TagRequest>): Result<Unit> = runCatching<Unit> {
        withContext(Dispatchers.IO + exceptionHandler) {
            val url = UrlBuilder.buildTagUrl(networkId, tagRequests)
            val urlConnection = (URL(url).openConnection() as HttpsURLConnection).apply {
                connectTimeout = MAX_TIMEOUT
            }
            cookieManager.getCookie("https://ad-server.example")?.let {
                urlConnection.setRequestProperty(COOKIE_HEADER, it)
            }
            try {
                urlConnection.responseCode
            } finally {
                closeOpenConnections(urlConnection)
            }
        }
    }.onFailure {
        Log.e("ERROR", "Failed to tag user. [" + it.message + "]")
    }

    override suspend fun trackUser(trackRequest: TrackRequest): Result<Unit> = runCatching<Unit> {
        withContext(Dispatchers.IO + exceptionHandler) {
            val url = UrlBuilder.buildTrackUrl(trackRequest)
            val urlConnection = (URL(url).openConnection() as HttpsURLConnection).apply {
                connectTimeout = MAX_TIMEOUT
            }
            cookieManager.getCookie("https://ad-server.example")?.let {
                urlConnection.setRequestProperty(COOKIE_HEADER, it)
            }
            // As in tagUser, this read only triggers the request, and closeOpenConnections stores
            // the cookie and releases the connection.
            try {
                urlConnection.responseCode
            } finally {
                closeOpenConnections(urlConnection)
            }
        }
    }.onFailure {
        Log.e("ERROR", "Failed to track user. [" + it.message + "]")
    }

    /**
     * Returns the GDPR parameters, creating default ones if none are set yet.
     */
    internal fun getGdprParameters(): GDPRParameters {
        // Defaults are created once. Later calls return that same instance, which getAdvertisement
        // also reads from the field.
        if (gdprParameters == null) {
            gdprParameters = GDPRParameters()
        }
        return gdprParameters as GDPRParameters
    }

    /**
     * Returns the identity service parameters, creating default ones if none are set yet.
     */
    internal fun getIdentityServiceParameters(): IdentityServiceParameters {
        // Works like getGdprParameters: the defaults are created on the first call, and that
        // instance is then reused for ad URLs.
        if (identityServiceParameters == null) {
            identityServiceParameters = IdentityServiceParameters()
        }
        return identityServiceParameters as IdentityServiceParameters
    }

    /**
     * Checks the status code of the URL connection in order to give more elaborate
     * error messages in case of failure.
     */
    private fun mapStatusCode(urlConnection: HttpsURLConnection): AdResponse {
        val statusCode = urlConnection.responseCode

        // Examples: a 204 goes to decoding and fails as DECODING because its body is empty. A 404
        // gives CLIENT_ISSUE, a 503 gives SERVER_ISSUE, and a 100 or a -1 from an unparsable reply
        // gives UNKNOWN_STATUS_CODE.
        return when {
            statusCode in 200 until 400 -> {
                // Assuming success, decode the response.
                decodeResponseData(urlConnection)
            }
            statusCode in 400 until 500 -> {
                throw AdException(AdError.CLIENT_ISSUE, Exception(urlConnection.responseMessage))
            }
            statusCode in 500 until 600 -> {
                throw AdException(AdError.SERVER_ISSUE, Exception(urlConnection.responseMessage))
            }
            // No predictable status code
            else -> {
                throw AdException(AdError.UNKNOWN_STATUS_CODE, Exception(urlConnection.responseMessage))
            }
        }
    }

    /**
     * Used to create the response data object
     */
    private fun decodeResponseData(urlConnection: HttpsURLConnection): AdResponse {
        // Reads the whole body into memory. rawUrl is used only in the empty-body error message.
        val byteArray = urlConnection.inputStream.readBytes()
        val rawUrl: String = urlConnection.url.toString()
        val jsonString = createStringFromResponse(byteArray, rawUrl)

        return decodeAdResponse(jsonString)
    }

    private fun createStringFromResponse(byteArray: ByteArray, rawUrl: String): String {
        val jsonString = String(byteArray, Charsets.UTF_8)
        // Only a zero-length body is caught here. Whitespace or malformed JSON goes on to
        // decodeAdResponse and also fails there as DECODING.
        if (jsonString.isEmpty()) {
            throw AdException(AdError.DECODING, Exception("Response from the server is empty. Most likely bad request URL: $rawUrl"))
        }
        return jsonString
    }

    /**
     * Used to decode the response data from the ad request
     */
    private fun decodeAdResponse(jsonString: String): AdResponse {
        try {
            return json.decodeFromString(AdResponse.serializer(), jsonString)
        } catch (e: Exception) {
            // Wraps any parse or serialization error, so callers see AdError.DECODING for both
            // empty and malformed bodies.
            throw AdException(AdError.DECODING, e)
        }
    }

    /**
     * Reading the Set-Cookie header makes the connection send its request if it has not yet.
     * getHeaderField returns only one value per name, and flush persists the cookie so later
     * requests see it.
     */
    internal fun closeOpenConnections(urlConnection: HttpsURLConnection) {
        urlConnection.getHeaderField(SET_COOKIE_HEADER)?.let {
            cookieManager.setCookie("https://ad-server.example", it)
            cookieManager.flush()
        }
        urlConnection.disconnect()
    }

    /**
     * Seconds become milliseconds, so 5u gives 5000; null falls back to the default ad request
     * timeout, 10000, the same as MAX_TIMEOUT.
     */
    private fun getTimeForConnectionTimeout(timeoutAfterSeconds: UInt?): Int {
        return timeoutAfterSeconds?.let {
            it * 1000u
        }?.toInt() ?: Constants.DEFAULT_AD_REQUEST_TIMEOUT
    }
}
