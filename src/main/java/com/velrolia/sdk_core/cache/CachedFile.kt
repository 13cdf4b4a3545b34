/*
 * Holds one cached file's bytes with its MIME type and optional encoding.
 */
package com.velrolia.sdk_core.cache

import androidx.annotation.Keep

@Keep
class CachedFile(
    val mimeType: String,
    val encoding: String?,
    val data: ByteArray,
)
