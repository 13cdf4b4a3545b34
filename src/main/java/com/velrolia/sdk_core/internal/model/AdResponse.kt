/*
 * Holds the server's banner answer, decoded from JSON by kotlinx.serialization and passed between
 * Android components as a Parcelable. writeToParcel and CREATOR must keep the same field order:
 * the int, five strings, the Body's own fields, then the nullable clickUrl.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * The ad server's answer to a banner request.
 */
@Serializable
data class AdResponse(
    val networkId: Int,
    val campaignId: String,
    val bannerId: String,
    val contentUnitId: String,
    val adType: String,
    val adName: String,
    val body: Body,
    val clickUrl: String? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(networkId)
        out.writeString(campaignId)
        out.writeString(bannerId)
        out.writeString(contentUnitId)
        out.writeString(adType)
        out.writeString(adName)
        // Body writes its fields inline rather than as a nested parcelable, so reading calls
        // Body.CREATOR directly at this same position.
        body.writeToParcel(out, flags)
        out.writeString(clickUrl)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AdResponse> {
            // The !! reads expect the non-null strings that writeToParcel wrote; only clickUrl may
            // come back null.
            override fun createFromParcel(parcel: Parcel) = AdResponse(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                Body.CREATOR.createFromParcel(parcel),
                parcel.readString()
            )
            override fun newArray(size: Int) = arrayOfNulls<AdResponse?>(size)
        }
    }
}
