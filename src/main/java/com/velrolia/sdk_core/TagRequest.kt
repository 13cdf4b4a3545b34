/*
 * Kept data holder pairing a key and sub-key with an optional value.
 */
package com.velrolia.sdk_core

import androidx.annotation.Keep

@Keep
internal data class TagRequest(
    val key: String,
    val subKey: String,
    val value: String?,
)
