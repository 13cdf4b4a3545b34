/*
 * Cache failure exception; its single-argument constructor wraps only a cause.
 */
package com.velrolia.sdk_core.cache

import androidx.annotation.Keep

@Keep
class CacheException(message: String? = null, cause: Throwable? = null) : Exception(message, cause) {
    constructor(cause: Throwable) : this(null, cause)
}
