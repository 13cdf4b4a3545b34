/*
 * Hands a tracking request to AdService's shared HTTP client.
 */
package com.velrolia.sdk_core

import com.velrolia.sdk_core.internal.entities.TrackRequest
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.trackUser(request: TrackRequest) {
    // Does nothing while httpClient is null.
    AdService.httpClient?.trackUser(request)
}
