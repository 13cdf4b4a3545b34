/*
 * Builds the HTTPS URLs the SDK calls, using Android's Uri.Builder: one for fetching ads, one for
 * tagging users and one for tracking calls. Each method starts a builder with a fixed scheme, host
 * and path, adds the required query parameters, adds optional ones only when a value is present,
 * and returns the built string. The tag and track builders then run the result through NULL_VALUE.
 * The object holds only that regex, so its methods can be called in any order.
 */
package com.velrolia.sdk_core.internal

import android.net.Uri
import com.velrolia.sdk_core.TagRequest
import com.velrolia.sdk_core.internal.constants.AdRequestConstants
import com.velrolia.sdk_core.internal.constants.Constants
import com.velrolia.sdk_core.internal.entities.GDPRParameters
import com.velrolia.sdk_core.internal.entities.IdentityServiceParameters
import com.velrolia.sdk_core.internal.entities.TrackRequest
import com.velrolia.sdk_core.internal.extensions.appendQueryIfNotNull
import com.velrolia.sdk_core.internal.extensions.getOneOrZero

internal object UrlBuilder {

    /** A whole "=null" value, which Uri.Builder writes for a null value; a value that only begins with "null" is not matched. */
    private val NULL_VALUE = Regex("=null(?=&|$)")

    /**
     * Format url needed to get the ad
     */
    fun buildUrl(networkId: String,
                 contentId: String,
                 adTypes: List<String>,
                 wi: UInt? = null,
                 profiles: Map<String, String> = emptyMap(),
                 rendererNames: List<String> = emptyList(),
                 keywords: List<String> = emptyList(),
                 gdprParameters: GDPRParameters?,
                 gdprPd: Boolean? = null,
                 identityServiceParameters: IdentityServiceParameters?
    ): String {
        // The ad types are joined with commas, so ["a","b"] gives "a,b". An empty list gives an
        // empty string, but the parameter is still appended.
        val types = adTypes.joinToString(separator = ",")
        // Exclude nativeimg from the renderer parameter for fetching
        val renderer = rendererNames.filter { it != Constants.NATIVE_IMG }.joinToString(separator = ",")

        // The path is the network id followed by the banner key. Uri.Builder percent-encodes each
        // query value.
        val url = Uri.Builder()
            .scheme(AdRequestConstants.GENERAL.SCHEME_HTTPS.value)
            .authority("adsdk.adfarm1.velrolia.com")
            .appendPath(networkId)
            .appendPath(AdRequestConstants.KEY.BANNER.value)
            .appendQueryParameter(AdRequestConstants.KEY.CONTENT_UNIT.value, contentId)
            .appendQueryParameter(AdRequestConstants.KEY.CONTENT_TYPE.value, AdRequestConstants.GENERAL.CONTENT_TYPE.value)
            .appendQueryParameter(AdRequestConstants.KEY.AD_TYPES.value, types)

        // The renderer parameter is left out when nothing remains after filtering. A list holding
        // only NATIVE_IMG gives "", so no renderer is sent.
        if (renderer.isNotEmpty()) {
            url.appendQueryParameter(AdRequestConstants.KEY.AD_RENDERER.value, renderer)
        }

        // Parameters are written in the order they are appended, so this sequence fixes the query
        // order after the renderer.
        url.apply {
            appendQueryIfNotNull(AdRequestConstants.KEY.WINDOW.value, wi?.toString())
            addProfiles(profiles)
            addKeywords(keywords)

            // When gdprParameters is null, each of these three values is null.
            appendQueryIfNotNull(AdRequestConstants.KEY.OPT_OUT_OPTION.value, gdprParameters?.isOptOutEnabled)
            appendQueryIfNotNull(AdRequestConstants.KEY.GDPR_CONSENT.value, gdprParameters?.gdprConsentData)
            appendQueryIfNotNull(AdRequestConstants.KEY.GDPR_OPTION.value, gdprParameters?.isGdprRulesEnabled)
            appendQueryIfNotNull(AdRequestConstants.KEY.GDPR_PD_OPTION.value, gdprPd.getOneOrZero())

            // When identityServiceParameters is null, both identity values are null.
            appendQueryIfNotNull(AdRequestConstants.KEY.EXTERNAL_UID.value, identityServiceParameters?.externalUid)
            appendQueryIfNotNull(AdRequestConstants.KEY.UID_STABLE.value, identityServiceParameters?.uidStable)
        }

        return url.build().toString()
    }

    /**
     * Format url needed to do user taggings
     */
    fun buildTagUrl(networkId: String,
                    tagRequests: List<TagRequest>): String {
        // Each tagging URL begins with the fixed tagging path and the network id, ahead of any
        // tags.
        val url = Uri.Builder()
            .scheme(AdRequestConstants.GENERAL.SCHEME_HTTPS.value)
            .authority("ad1.adfarm1.velrolia.com")
            .appendPath(AdRequestConstants.GENERAL.TAGGING.value)
            .appendQueryParameter(AdRequestConstants.GENERAL.NETWORK.value, networkId)

        tagRequests.forEach {
            // The parameter name comes from the key and subKey joined by a dot: key "a" with
            // subKey "b" passes "a.b" to getTag. A repeated tag is appended again rather than
            // replaced.
            url.appendQueryParameter(AdRequestConstants.getTag(it.key + "." + it.subKey), it.value)
        }

        // Uri.Builder writes a null tag value as the text "null", so stripping a whole "=null"
        // value leaves the tag key with no value; a value that only begins with "null" stays.
        return url.build().toString().replace(NULL_VALUE, "")
    }

    /**
     * Format url needed for the tracking calls
     */
    fun buildTrackUrl(trackRequest: TrackRequest): String {
        // Both ids are written as text with toString, and the type is always the image constant.
        val url = Uri.Builder()
            .scheme(AdRequestConstants.GENERAL.SCHEME_HTTPS.value)
            .authority("ad1.adfarm1.velrolia.com")
            .appendPath(AdRequestConstants.TRACKING.TRACK.value)
            .appendQueryParameter(AdRequestConstants.TRACKING.LANDING_PAGE_ID.value, trackRequest.landingPageId.toString())
            .appendQueryParameter(AdRequestConstants.TRACKING.TRACKING_SPOT_ID.value, trackRequest.trackingSpotId.toString())
            .appendQueryParameter(AdRequestConstants.TRACKING.TYPE.value, AdRequestConstants.GENERAL.IMAGE.value)

        // Each optional field is appended only when it is non-null, in this fixed order; inside
        // run, this is the field's value.
        trackRequest.orderId?.run { url.appendQueryParameter(AdRequestConstants.TRACKING.ORDER_ID.value, this) }
        trackRequest.itemNumber?.run { url.appendQueryParameter(AdRequestConstants.TRACKING.ITEM_NUMBER.value, this) }
        trackRequest.description?.run { url.appendQueryParameter(AdRequestConstants.TRACKING.DESCRIPTION.value, this) }
        // The numeric fields are turned into text with toString before they are appended.
        trackRequest.quantity?.run { url.appendQueryParameter(AdRequestConstants.TRACKING.QUANTITY.value, this.toString()) }
        trackRequest.price?.run { url.appendQueryParameter(AdRequestConstants.TRACKING.PRICE.value, this.toString()) }
        trackRequest.total?.run { url.appendQueryParameter(AdRequestConstants.TRACKING.TOTAL.value, this.toString()) }

        return url.build().toString().replace(NULL_VALUE, "")
    }

    /**
     * Each profile entry becomes one parameter whose name comes from getProfile(key), so the map's
     * iteration order sets the parameter order.
     */
    private fun Uri.Builder.addProfiles(profiles: Map<String, String>): Uri.Builder {
        if (profiles.isNotEmpty()) {
            profiles.forEach {
                this.appendQueryParameter(AdRequestConstants.getProfile(it.key), it.value)
            }
        }
        return this
    }

    /**
     * Every keyword is appended under the same key, so three keywords give three repeated
     * parameters, and duplicates are kept.
     */
    private fun Uri.Builder.addKeywords(keywords: List<String>): Uri.Builder {
        if (keywords.isNotEmpty()) {
            keywords.forEach {
                this.appendQueryParameter(AdRequestConstants.KEY.KEYWORD.value, it)
            }
        }
        return this
    }
}
