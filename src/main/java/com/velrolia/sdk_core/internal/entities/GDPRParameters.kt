/*
 * Keeps the opt-out and GDPR consent values as strings for an ad request; each setter stores
 * converted values and each clear method resets its fields to null.
 */
package com.velrolia.sdk_core.internal.entities

import com.velrolia.sdk_core.internal.Validator
import com.velrolia.sdk_core.internal.extensions.getOneOrZero

internal class GDPRParameters {

    var isOptOutEnabled: String? = null

    var gdprConsentData: String? = null

    var isGdprRulesEnabled: String? = null

    internal fun setOptOut(isOptOutEnabled: Boolean) {
        this.isOptOutEnabled = isOptOutEnabled.getOneOrZero()
    }

    internal fun clearOptOut() {
        isOptOutEnabled = null
    }

    // The new values are stored even when verification throws
    @Throws(AdException::class)
    internal fun setGdprConsentData(gdprConsentData: String, isGdprRulesEnabled: Boolean? = null) {
        try {
            Validator.verifyGdprConsentData(gdprConsentData)
        } finally {
            this.gdprConsentData = gdprConsentData
            // This field is rewritten on every call, so leaving out the flag replaces any earlier
            // value with what getOneOrZero gives for null.
            this.isGdprRulesEnabled = isGdprRulesEnabled.getOneOrZero()
        }
    }

    internal fun clearGdprConsentData() {
        gdprConsentData = null
        isGdprRulesEnabled = null
    }
}
