/*
 * Represents one ad request and its result. The constructor arguments describe the placement;
 * loadAdvertisement fetches a response through the shared HTTP client, builds AdMetaData from it
 * and publishes progress through the state flow. Tracker URLs of a given event type are called in
 * background jobs, and each success is emitted to the service's event handler, with the impression
 * sent at most once. Clicks open either in an off-screen WebView or in an external app and emit a
 * TAP event. A Bundle saves and restores the full object with its response, while a Parcel carries
 * only the request parameters.
 */
package com.velrolia.sdk_core

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.velrolia.sdk_core.internal.HttpClient
import com.velrolia.sdk_core.internal.Validator
import com.velrolia.sdk_core.internal.entities.AdException
import com.velrolia.sdk_core.internal.entities.mapErrorToAdException
import com.velrolia.sdk_core.internal.model.AdMetaData
import com.velrolia.sdk_core.internal.model.AdResponse
import com.velrolia.sdk_core.internal.model.EventTracker
import java.io.Serializable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the request parameters as immutable values. Everything learned from the server lives in
 * the mutable fields below, so two instances with equal parameters still load and track
 * separately.
 */
class Advertisement(
    private val contentId: String,
    private val adTypes: List<String>,
    private val wi: UInt? = null,
    private val timeoutAfterSeconds: UInt? = null,
    private val profiles: HashMap<String, String> = hashMapOf(),
    private val keywords: List<String> = listOf(),
    private val gdprPd: Boolean? = null
) : Parcelable {

    /**
     * Becomes false only when an init check fails; nothing in this class sets it back to true.
     */
    var responseIsValid: Boolean = true
        private set
    /**
     * True after a request returned a response, even if AdMetaData could not be built from it.
     * False after a failed request or a missing client.
     */
    var adResponseReceived: Boolean = false
        private set
    /**
     * Time in milliseconds of the last call to handleAdClick, including ignored calls. It is used
     * to drop clicks that follow within 300 ms.
     */
    private var lastClick: Long = 0L
    /**
     * Makes checkAndNotifyEvents send the impression once per instance. It is saved to and
     * restored from the Bundle but is not written to a Parcel.
     */
    private var notifiedImpression: Boolean = false

    /**
     * Set by a successful load or by the Bundle constructor. Click URLs, trackers and event
     * payloads are all read from it.
     */
    var adResponse: AdResponse? = null
    var adMetaData: AdMetaData? = null

    /**
     * Read once at construction, so a client configured on AdService later is not seen here; every
     * request method then reports a CONFIGURATION error.
     */
    private val httpClient: HttpClient? = AdService.instance.httpClient
    /**
     * Tracker notifications are launched in this scope rather than in the caller's coroutine.
     */
    private val scope = AdService.instance.scope
    /**
     * Starts as Loading. Only setState and the Bundle constructor write it, and collectors of
     * state see each change.
     */
    private val _state: MutableStateFlow<State> = MutableStateFlow(State.Loading)
    val state: StateFlow<State> = _state
    /**
     * Prints the stack trace of any uncaught exception from a launched tracker job.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        exception.printStackTrace()
    }

    /**
     * Both checks run. When both fail, the keyword error replaces the profile error in state, and
     * responseIsValid stays false.
     */
    init {
        if (profiles.isNotEmpty()) {
            try {
                Validator.verifyProfileMap(profiles)
            } catch (exception: AdException) {
                responseIsValid = false
                Log.e("Advertisement", "Profile does not pass regex.", exception)
                setState(State.Error(exception))
            }
        }
        if (keywords.isNotEmpty()) {
            try {
                Validator.verifyKeywords(keywords)
            } catch (exception: AdException) {
                responseIsValid = false
                Log.e("Advertisement", "Keywords list does not pass regex.", exception)
                setState(State.Error(exception))
            }
        }
    }

    /**
     * Computed on every access from the current response, so it is empty before a load and after a
     * load whose body has no trackers.
     */
    private val trackers: List<EventTracker>
        get() {
            return adResponse?.body?.eventTrackers ?: emptyList()
        }

    /**
     * Restores an instance written by saveToBundle. The primary constructor and init run before
     * this body, so any validation Error is then overwritten by the saved state. A missing
     * contentId becomes the text "null" through the string template, and a missing adTypes array
     * throws.
     */
    constructor(bundle: Bundle) : this(
        "${bundle.getString("contentId")}",
        bundle.getStringArray("adTypes")?.toList()!!,
        if (bundle.containsKey("wi")) bundle.getInt("wi").toUInt() else null,
        if (bundle.containsKey("timeoutAfterSeconds")) bundle.getInt("timeoutAfterSeconds").toUInt() else null,
        (bundle.getSerializable("profiles") as? HashMap<String, String>) ?: hashMapOf(),
        (bundle.getSerializable("keywords") as? List<String>) ?: listOf(),
        if (bundle.containsKey("gdpr_pd")) bundle.getBoolean("gdpr_pd") else null
    ) {
        // The bundle must contain a state. A restored Success holds this advertisement, which gets
        // the saved response and metadata below. Restoring notifiedImpression keeps the impression
        // from being sent again after recreation.
        _state.value = (bundle.getParcelable("state") as State?)!!.let { if (it is State.Success) State.Success(this) else it }
        notifiedImpression = bundle.getBoolean("notifiedImpression")
        adResponse = bundle.getParcelable("adResponse")
        adMetaData = bundle.getParcelable("adMetaData")
    }

    /**
     * Writes every field the Bundle constructor reads, under the same keys. The optional numbers
     * and gdprPd are stored only when set, so containsKey tells null apart from a value. A UInt is
     * stored as Int: 3000000000u becomes -1294967296, and toUInt turns it back into 3000000000u.
     */
    fun saveToBundle(): Bundle {
        return Bundle().apply {
            // The state is parcelled as well. A Success written here carries only the request
            // parameters, which is why the Bundle constructor swaps it for Success(this).
            putParcelable("state", _state.value)
            putParcelable("adResponse", adResponse)
            putParcelable("adMetaData", adMetaData)
            putString("contentId", contentId)
            putStringArray("adTypes", adTypes.toTypedArray())
            wi?.let { putInt("wi", it.toInt()) }
            timeoutAfterSeconds?.let { putInt("timeoutAfterSeconds", it.toInt()) }
            putSerializable("keywords", keywords as Serializable)
            putSerializable("profiles", profiles)
            putBoolean("notifiedImpression", notifiedImpression)
            gdprPd?.let { putBoolean("gdpr_pd", it) }
        }
    }

    /**
     * Loads a placement
     * @return returns Advertisement.State, this is either Success(Ad), Error(Exception) or Loading
     */
    suspend fun loadAdvertisement(): State {
        // A loaded advertisement is returned as it is, without a new request or a second
        // impression.
        if (state.value is State.Success) {
            return state.value
        }
        // runCatching is inline, so the return inside run leaves loadAdvertisement directly.
        // Neither onSuccess nor onFailure runs when the client is missing.
        return runCatching {
            setState(State.Loading)
            val client = httpClient ?: run {
                val exception = Exception("httpclient is not configured")
                Log.e("Advertisment", exception.localizedMessage)
                val e = AdException(AdError.CONFIGURATION, exception)
                setState(State.Error(e))
                adResponseReceived = false
                return state.value
            }
            // Any exception thrown by the client call goes to onFailure below.
            client.getAdvertisement(
                contentId,
                adTypes,
                wi,
                timeoutAfterSeconds,
                profiles,
                keywords,
                gdprPd
            )
        }.onSuccess {
            adResponse = it
            // Success is set once AdMetaData is built, as its observers read it then. A decoding
            // failure sets Error instead, while adResponse, adResponseReceived and the impression
            // notification still go ahead.
            adResponseReceived = true
            try {
                adMetaData = AdMetaData(adResponse!!)
                setState(State.Success(this))
            } catch (exception: Exception) {
                Log.e("Advertisement", "Could not create AdMetaData", exception)
                val e = AdException(AdError.DECODING, exception)
                setState(State.Error(e))
            }
            // Runs whichever way the metadata step ends, and only the first call per instance
            // sends the impression trackers.
            checkAndNotifyEvents(EventType.IMPRESSION)
        }.onFailure {
            // Cancellation is rethrown so the calling coroutine stops instead of reporting an
            // Error state.
            if (it is CancellationException) throw it
            // The cast assumes the failure is an Exception. The mapped AdException is what
            // collectors see in the Error state.
            val e = mapErrorToAdException(it as Exception)
            setState(state = State.Error(e))
            adResponseReceived = false
        }.let {
            return state.value
        }
    }

    /**
     * Sets the Advertisement.State
     * @property state Can be Success(Ad), Error(Exception) or Loading
     */
    private fun setState(state: State) {
        _state.value = state
    }

    /**
     * Handles the adclick on clickurl
     * @property clickUrl the click url to open; if null or empty, the click url of the ad response is used
     */
    fun triggerAdClick(clickUrl: String?) {
        // An empty or null argument falls back to the response's click URL. If that is also null,
        // nothing is opened and only an error is logged.
        val url = if (clickUrl.isNullOrEmpty()) adResponse?.clickUrl else clickUrl
        Log.d("Advertisement", "triggerAdClick: $clickUrl")
        url?.let { handleAdClick(url) } ?: run {
            Log.e("Advertisement", "click url is null")
        }
    }

    /**
     * @see triggerAdClick
     * @property url the click url, with or without the nodisplay- prefix
     */
    @Deprecated("Use the new triggerAdClick() method")
    fun handleAdClick(url: String) {
        // Clicks closer than 300 ms to the previous call are dropped, and a dropped call still
        // moves lastClick. Calls at 1000, 1200 and 1450 ms open only the first, since the gaps of
        // 200 and 250 are both below 300.
        val currentClickTimeStamp = System.currentTimeMillis()
        if (currentClickTimeStamp - lastClick < 300) {
            lastClick = currentClickTimeStamp
            return
        }
        lastClick = currentClickTimeStamp
        // Both click paths need a context, to create a WebView or to start an activity. Without
        // one the click is lost and no TAP event is emitted.
        val context: Context = AdService.instance.context ?: run {
            Log.e("Advertisement", "trigger ad click will not work because context is null")
            return
        }
        if (url.startsWith("nodisplay-")) {
            // The url is loaded in an off-screen WebView; redirects are handed to a matching app
            val newURL = url.replaceFirst("nodisplay-", "")
            // The WebView is never attached to a view, so the page runs only for its scripts and
            // redirects, with JavaScript enabled.
            val mWebView = WebView(context)
            mWebView.settings.javaScriptEnabled = true
            mWebView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    webView: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // Returning false lets the WebView load the request itself.
                    if (request == null) return false
                    try {
                        val intent =
                            Intent(Intent.ACTION_VIEW, request.url)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        // Clearing component and selector leaves the URL and the browsable
                        // category as the only inputs for resolving the intent.
                        intent.component = null
                        intent.selector = null
                        // This flag is required to start an activity from a context that is not an
                        // Activity.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        val packageManager = context.packageManager
                        val mInfo = packageManager.resolveActivity(intent, 0)
                        if (mInfo != null) {
                            val localName = packageManager.getApplicationLabel(mInfo.activityInfo.applicationInfo).toString()
                            // If the resolved handler's label is Internet, the URL stays inside
                            // the off-screen WebView instead of opening that app.
                            if (localName == "Internet") {
                                webView?.loadUrl(request.url.toString())
                                return false
                            }
                            context.startActivity(intent)
                        } else {
                            Log.e("MainActivity", "shouldOverrideUrlLoading: mInfo is null, there are no apps that can open such deeplink. Deeplink - " + request.url)
                        }

                    } catch (e: Exception) {
                        Log.e("MainActivity", "shouldOverrideUrlLoading: ${e.message}", e)
                    }
                    // True tells the WebView not to load the URL itself. This holds when an app
                    // was started and also when no app or an exception was found.
                    return true
                }
            }
            mWebView.webChromeClient = WebChromeClient()
            mWebView.loadUrl(newURL)
            // The TAP event is sent as soon as loading begins, with the URL stripped of its
            // prefix, whatever the redirects later do.
            AdService.instance.eventHandler?.emitEvent(
                Event(
                    contentId,
                    EventType.TAP,
                    newURL,
                    adResponse?.body?.ext?.adData,
                    adMetaData
                )
            )
        } else {
            Log.i("MainActivity", "handleAdClick: URL IS WITHOUT PREFIX, OPENING IN BROWSER")
            try {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
                // TAP is emitted only after startActivity returns. When no app handles the URL,
                // the exception is logged and no event is sent.
                AdService.instance.eventHandler?.emitEvent(
                    Event(
                        contentId,
                        EventType.TAP,
                        url,
                        adResponse?.body?.ext?.adData,
                        adMetaData
                    )
                )
            } catch (e: ActivityNotFoundException) {
                Log.e("Advertisement", e.message.toString())
            }
        }
    }

    /**
     * Notify exact event by a given url
     * @property url, the tracker url provided by adresponse
     * @return result object
     * @see Result
     */
    suspend fun notifyEvent(url: String): Result<Unit> {
        // Without a client this also moves state to Error, even for an advertisement already in
        // Success. The returned failure holds the plain exception rather than an AdException.
        val client = httpClient ?: run {
            val exception = Exception("httpclient is not configured")
            Log.e(
                "Advertisement",
                exception.message.toString()
            )
            setState(
                State.Error(AdException(AdError.CONFIGURATION, exception))
            )
            return Result.failure(exception)
        }
        return client.notifyEvent(url)
    }

    /**
     * downloads a image by a given url
     * @property url the imageurl provided by adresponse
     * @return result object with image as bitmap
     * @see Result
     */
    suspend fun downloadImage(url: String): Result<Bitmap> {
        // A missing client is handled as in notifyEvent: state becomes Error and the result fails.
        // Otherwise the client's result is returned unchanged.
        val client = httpClient ?: run {
            val exception = Exception("httpclient is not configured")
            Log.e(
                "Advertisement",
                exception.message.toString()
            )
            setState(
                State.Error(AdException(AdError.CONFIGURATION, exception))
            )
            return Result.failure(exception)
        }
        return client.downloadBitmap(url)
    }

    /**
     * Checks and notifies event by a given eventType; an impression is notified only once
     * @property eventType the type of the event whose trackers are notified
     */
    fun checkAndNotifyEvents(eventType: EventType) {
        // The impression flag is set before trackers are checked, so an impression call with no
        // trackers still counts as sent. Other event types are sent on every call.
        if (eventType == EventType.IMPRESSION && notifiedImpression) {
            return
        } else if (eventType == EventType.IMPRESSION && !notifiedImpression) {
            notifiedImpression = true
        }

        if (trackers.isEmpty()) {
            return
        } else {
            val adDataObject = adResponse?.body?.ext
            // Each tracker whose event equals the type's value gets its own IO job. With two
            // impression trackers, two requests run in parallel and each success emits its own
            // event.
            for (tracker in trackers) {
                if (tracker.event == eventType.value) {
                    scope.launch(Dispatchers.IO + exceptionHandler) {
                        notifyEvent(tracker.url).onSuccess {
                            AdService.instance.eventHandler?.emitEvent(
                                Event(
                                    contentId,
                                    eventType,
                                    tracker.url,
                                    adDataObject?.adData,
                                    adMetaData
                                )
                            )
                        }.onFailure { e ->
                            Log.e(
                                "Advertisement",
                                "Error notifying event: $eventType, contentUnit: $contentId, url: ${tracker.url} - $e"
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * States for an Advertisment
     * @property Loading is the initial state
     * @property Success returns the advertisement to the consumer
     * @property Error returns the AdException that caused the failure
     */
    sealed interface State : Parcelable {
        /**
         * Loading is a singleton, so reading it from a parcel returns the same object.
         */
        object Loading : State {

            @JvmField
            val CREATOR: Parcelable.Creator<Loading> = object : Parcelable.Creator<Loading> {

                override fun createFromParcel(parcel: Parcel) = Loading.also {
                    parcel.readInt()
                }

                override fun newArray(size: Int) = arrayOfNulls<Loading>(size)
            }

            override fun describeContents() = 0

            /**
             * Writes a single int so the parcel has content; createFromParcel reads that int and
             * discards it.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)
        }

        /**
         * Parcels as the advertisement's request parameters alone. A Success read from a parcel
         * therefore holds a new instance without response, metadata or impression flag.
         */
        data class Success(
            val advertisement: Advertisement
        ) : State {

            companion object {

                @JvmField
                val CREATOR: Parcelable.Creator<Success> = object : Parcelable.Creator<Success> {

                    override fun createFromParcel(parcel: Parcel) =
                        Success(
                            advertisement = Advertisement.CREATOR.createFromParcel(parcel)
                        )

                    override fun newArray(size: Int) = arrayOfNulls<Success>(size)
                }
            }

            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                advertisement.writeToParcel(parcel, flags)
            }
        }

        /**
         * Parcels exactly as its AdException, with no extra marker.
         */
        data class Error(
            val adException: AdException
        ) : State {

            companion object {

                @JvmField
                val CREATOR: Parcelable.Creator<Error> = object : Parcelable.Creator<Error> {

                    override fun createFromParcel(parcel: Parcel) =
                        Error(
                            adException = AdException.CREATOR.createFromParcel(parcel)!!
                        )

                    override fun newArray(size: Int) = arrayOfNulls<Error>(size)
                }
            }

            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                adException.writeToParcel(parcel, flags)
            }
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Advertisement> = object : Parcelable.Creator<Advertisement> {

            // Reads the fields in exactly the order writeToParcel writes them. Each optional value
            // is a flag int, followed by the value only when the flag is not 0.
            override fun createFromParcel(parcel: Parcel) =
                Advertisement(
                    contentId = parcel.readString()!!,
                    adTypes = parcel.createStringArrayList()!!,
                    wi = if (parcel.readInt() == 0) null else
                        parcel.readInt().toUInt(),
                    timeoutAfterSeconds = if (parcel.readInt() == 0) null else
                        parcel.readInt().toUInt(),
                    profiles = hashMapOf<String, String>().apply {
                        // The count written first tells how many key and value string pairs
                        // follow.
                        repeat((parcel.readInt())) {
                            put(parcel.readString()!!, parcel.readString()!!)
                        }
                    },
                    keywords = parcel.createStringArrayList()!!,
                    gdprPd = if (parcel.readInt() == 0) null else
                        parcel.readInt() != 0
                )

            override fun newArray(size: Int) = arrayOfNulls<Advertisement>(size)
        }
    }

    override fun describeContents() = 0

    /**
     * Writes only the request parameters; state, response, metadata and flags travel only through
     * saveToBundle. For example, wi = null writes 0, wi = 5u writes 1 then 5, and gdprPd = false
     * writes 1 then 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contentId)
        parcel.writeStringList(adTypes)
        wi.also { w ->
            if (w == null) parcel.writeInt(0) else {
                parcel.writeInt(1)
                parcel.writeInt(w.toInt())
            }
        }
        timeoutAfterSeconds.also { tas ->
            if (tas == null) parcel.writeInt(0) else {
                parcel.writeInt(1)
                parcel.writeInt(tas.toInt())
            }
        }
        parcel.writeInt(profiles.size)
        profiles.forEach { (key, value) ->
            parcel.writeString(key)
            parcel.writeString(value)
        }
        parcel.writeStringList(keywords)
        gdprPd.also { gpd ->
            if (gpd == null) parcel.writeInt(0) else {
                parcel.writeInt(1)
                parcel.writeInt(if (gpd) 1 else 0)
            }
        }
    }
}
