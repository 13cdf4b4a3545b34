package com.velrolia.sdk_core.internal.constants

internal object Constants {
    const val NATIVE_IMG = "nativeimg"
    const val CUSTOMNATIVE = "customnative"
    const val SDK_VERSION = "3.1.0"
    const val BASE_URL = "api.ads.example"
    const val TAG_BASE_URL = "tag.ads.example"

    // Default ad request timeout
    const val DEFAULT_AD_REQUEST_TIMEOUT = 10000

    // Default path of the ad cache directory
    const val DEFAULT_CACHE_PATH = "/ad_cache"

    // Default cache size
    const val DEFAULT_CACHE_SIZE: Long = 10

    // Url used to get the cookies
    const val INITIAL_URL_FOR_GETTING_COOKIES = "https://$BASE_URL/1/i?raw=1%27"

    /**
     * Built from the two constants above, so the names stay identical.
     */
    val AD_TYPES_LIST = listOf(NATIVE_IMG, CUSTOMNATIVE)
}
