/*
 * Reports an ad event URL through AdService's shared HTTP client.
 */
package com.velrolia.sdk_core

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.triggerAdEvent(eventUrl: String) {
    // Nothing is sent while httpClient is null.
    AdService.httpClient?.notifyEvent(eventUrl)
}
