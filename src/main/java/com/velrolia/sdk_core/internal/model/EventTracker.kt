/*
 * Holds a tracker as decoded from the ad JSON, flattened into a Parcel as an int followed by the
 * URL string, which createFromParcel reads back in that order.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * A tracker URL of the ad, pinged when the event with the code event (EventType.value) happens.
 */
@Serializable
data class EventTracker(
    val event: Int,
    val url: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(event)
        parcel.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventTracker> {
            // url was written non-null, so the !! read holds for any parcel produced by
            // writeToParcel.
            override fun createFromParcel(parcel: Parcel) = EventTracker(parcel.readInt(), parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<EventTracker?>(size)
        }
    }
}
