package com.velrolia.sdk_core

/**
 * Event types triggered by interactions with the AdView
 *
 * @value TAP = event emitted if Ad is tapped
 * @value IMPRESSION = event emitted for an impression of the Ad
 * @value VIEWABLE_MRC50 = event emitted when Ad is viewable (MRC 50)
 * @value VIEWABLE_MRC100 = event emitted when Ad is viewable (MRC 100)
 * @value VIEWABLE_MRC1 = event emitted when Ad is viewable (MRC 1)
 */
enum class EventType(val value: Int) {
    /**
     * Declaration order differs from the numeric codes, so use value, not ordinal.
     */
    TAP(5),
    IMPRESSION(1),
    VIEWABLE_MRC50(2),
    VIEWABLE_MRC100(3),
    VIEWABLE_MRC1(1000),
}
