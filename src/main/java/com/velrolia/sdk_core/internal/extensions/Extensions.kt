/*
 * Helpers that turn optional values into query parameters, leaving out any that are null.
 */
package com.velrolia.sdk_core.internal.extensions

import android.net.Uri

/**
 * Only true and false become a flag; null stays null.
 */
internal fun Boolean?.getOneOrZero(): String? = when (this) {
    true -> "1"
    false -> "0"
    else -> null
}

/**
 * A null value adds nothing.
 */
internal fun Uri.Builder.appendQueryIfNotNull(key: String, value: String?) {
    value?.let {
        appendQueryParameter(key, value)
    }
}
