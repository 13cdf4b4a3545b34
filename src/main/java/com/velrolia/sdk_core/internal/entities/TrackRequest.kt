/*
 * Holds one tracking call's values; both ids are required and every order detail defaults to null.
 */
package com.velrolia.sdk_core.internal.entities

internal data class TrackRequest(
    val landingPageId: Int,
    val trackingSpotId: Int,
    val orderId: String? = null,
    val itemNumber: String? = null,
    val description: String? = null,
    val quantity: Int? = null,
    val price: Float? = null,
    val total: Float? = null,
)
