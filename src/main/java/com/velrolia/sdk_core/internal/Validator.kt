package com.velrolia.sdk_core.internal

import com.velrolia.sdk_core.AdError
import com.velrolia.sdk_core.TagRequest
import com.velrolia.sdk_core.internal.entities.AdException
import com.velrolia.sdk_core.internal.entities.TrackRequest
import kotlin.text.Regex

internal object Validator {

    /**
     * Verification method for the profile map
     * @throws AdException which provides information about what went wrong.
     */
    @Throws(AdException::class)
    fun verifyProfileMap(profile : Map<String, String>) {
        // A key starts with a letter or underscore and has at most 60 characters; a value has 1 to
        // 255 characters, all RFC 3986 unreserved, so neither needs percent encoding.
        val regexKey : Regex = "^[A-Za-z_][A-Za-z0-9_-]{0,59}$".toRegex()
        val regexValue : Regex = "^[A-Za-z0-9_~.-]{1,255}$".toRegex()

        // The first invalid entry throws, and later entries are not checked.
        profile.forEach{
            if (!it.key.matches(regexKey)) {
                throw AdException(AdError.PROFILE_VALIDATION_FAILED, Exception("Key - ${it.key}, is not valid."))
            }
            if (!it.value.matches(regexValue)) {
                throw AdException(AdError.PROFILE_VALIDATION_FAILED, Exception("Value - ${it.value}, is not valid."))
            }
        }
    }

    /**
     * Verification method for tag requests
     * @throws AdException which provides information about what went wrong.
     */
    @Throws(AdException::class)
    fun verifyTag(tagRequests: List<TagRequest>){
        // Key and sub key need 1 to 8192 characters; a value may be empty, and a null value is not
        // checked.
        val regexTagKey : Regex = "^[0-9a-zA-Z_\\-.~]{1,8192}$".toRegex()
        val regexTagValue : Regex = "^[0-9a-zA-Z_\\-.~]{0,8192}$".toRegex()

        tagRequests.forEach { tagRequest ->
            if (!tagRequest.key.matches(regexTagKey)) {
                throw AdException(AdError.DEFAULT, Exception("Tag Key - ${tagRequest.key} does not match Regex."))
            }

            if (!tagRequest.subKey.matches(regexTagKey)) {
                throw AdException(AdError.DEFAULT, Exception("Tag SubKey - ${tagRequest.subKey} does not match Regex."))
            }

            if (tagRequest.value != null  && !tagRequest.value.matches(regexTagValue)) {
                throw AdException(AdError.DEFAULT, Exception("Tag Value - ${tagRequest.value} does not match Regex."))
            }
        }
    }

    /**
     * Verification method for trackRequest
     * @throws AdException which provides information about what went wrong.
     */
    @Throws(AdException::class)
    fun verifyTrackRequest(trackRequest: TrackRequest){
        val regex : Regex = "^[0-9a-zA-Z_\\-.~]{1,255}$".toRegex()

        // Null fields are skipped; a present field needs 1 to 255 unreserved characters, so a
        // description with spaces is rejected.
        if (trackRequest.orderId != null && !trackRequest.orderId.matches(regex)) {
            throw AdException(AdError.DEFAULT, Exception("Track request Order ID does not match Regex."))
        }

        if (trackRequest.itemNumber != null && !trackRequest.itemNumber.matches(regex)) {
            throw AdException(AdError.DEFAULT, Exception("Track request Item Number does not match Regex."))
        }

        if (trackRequest.description != null && !trackRequest.description.matches(regex)) {
            throw AdException(AdError.DEFAULT, Exception("Track request Description does not match Regex."))
        }
    }

    /**
     * Verification of keywords
     * @throws AdException which provides information about what went wrong.
     */
    @Throws(AdException::class)
    fun verifyKeywords(keywords : List<String>){
        // An empty keyword fails, because at least one character is required.
        val regex : Regex = "^[A-Za-z0-9_~.-]{1,255}$".toRegex()

        keywords.forEach {
            if (!it.matches(regex)) {
                throw AdException(AdError.KEYWORDS_VALIDATION_FAILED, Exception("Keyword - $it, is not valid."))
            }
        }
    }

    /**
     * Verification method for GDPR consent data
     * @throws AdException which provides information about what went wrong.
     */
    @Throws(AdException::class)
    fun verifyGdprConsentData(consentData : String) {
        val regex : Regex = "^[A-Za-z0-9_~.-]{1,255}$".toRegex()

        if (!consentData.matches(regex)) {
            throw AdException(AdError.DEFAULT, Exception("GDPR Consent Data - $consentData, is not valid."))
        }
    }

    /**
     * Verification method for IdentityService string values
     * @throws AdException which provides information about what went wrong.
     */
    @Throws(AdException::class)
    fun verifyIdentityService(externalUid: String) {
        // Needs 10 to 255 characters: letters, digits, underscore or hyphen. Unlike the other
        // checks, dot and tilde are rejected.
        val regex : Regex = "^[0-9a-zA-Z_-]{10,255}$".toRegex()
        if (!externalUid.matches(regex)) {
            throw AdException(AdError.DEFAULT, Exception("Identity service - external uid - $externalUid, is not valid."))
        }
    }
}
