package com.velrolia.sdk_core.internal

import android.graphics.Bitmap
import com.velrolia.sdk_core.TagRequest
import com.velrolia.sdk_core.internal.entities.TrackRequest
import com.velrolia.sdk_core.internal.model.AdResponse

/**
 * Only downloadBitmap, trackUser, tagUser and notifyEvent report failure as a Result value;
 * getAdvertisement and checkAndSetCookies have no failure value in their signatures.
 */
internal interface SDKHttpClient {

    /**
     * Request ad from the server
     */
    suspend fun getAdvertisement(contentId: String,
                                 rendererNames: List<String>,
                                 wi: UInt?,
                                 timeoutAfterSeconds: UInt?,
                                 profiles: Map<String, String> = emptyMap(),
                                 keywords : List<String>? = emptyList(),
                                 gdprPd: Boolean? = null): AdResponse

    /**
     * Set Cookies
     */
    suspend fun checkAndSetCookies(timeoutAfterSeconds: UInt?)

    /**
     * Download image from server
     */
    suspend fun downloadBitmap(urlString: String): Result<Bitmap>

    /**
     * Track user activity within a specific landing page
     */
    suspend fun trackUser(trackRequest: TrackRequest) : Result<Unit>

    /**
     * Tag user to a specific segment
     */
    suspend fun tagUser(tagRequests: List<TagRequest>) : Result<Unit>

    /**
     * Notify events
     */
    suspend fun notifyEvent(urlString: String): Result<Unit>
}
