package com.velrolia.sdk_core

import com.velrolia.sdk_core.internal.model.AdMetaData

/**
 * Event that will be received via the EventHandler
 * @property contentId The id that identifies the ad data.
 * @property eventType The type of event triggered
 * @property url The url of the event
 * @property adData The data map of the event
 * @property adMetaData The AdMetaData of the ad.
 */
data class Event(
    val contentId: String,
    val eventType: EventType,
    val url: String,
    val adData: Map<String, String>?,
    val adMetaData: AdMetaData?,
)
