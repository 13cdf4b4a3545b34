/*
 * Holds the external user id and its stability flag for an ad request; setExternalId verifies and
 * stores both, and clearExternalId resets both to null.
 */
package com.velrolia.sdk_core.internal.entities

import com.velrolia.sdk_core.internal.Validator
import com.velrolia.sdk_core.internal.extensions.getOneOrZero

internal class IdentityServiceParameters {

    var externalUid: String? = null

    var uidStable: String? = null

    // The new values are stored even when verification throws
    @Throws(AdException::class)
    internal fun setExternalId(
        externalUid: String,
        uidStable: Boolean? = null,
    ) {
        try {
            Validator.verifyIdentityService(externalUid)
        } finally {
            this.externalUid = externalUid
            // Leaving out uidStable still overwrites the earlier value with what getOneOrZero
            // gives for null.
            this.uidStable = uidStable.getOneOrZero()
        }
    }

    internal fun clearExternalId() {
        externalUid = null
        uidStable = null
    }
}
