package com.velrolia.sdk_core.internal.model

import android.os.Parcel
import kotlinx.parcelize.parcelableCreator
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Body(
    val assets: List<Asset> = listOf(),
    @SerialName("eventtrackers") val eventTrackers: List<EventTracker>,
    val ext: Ext,
    val link: LinkX,
    val privacy: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {

            // The count prefix tells createFromParcel how many Asset records follow; for two
            // assets the parcel holds 2, then two Asset records.
            writeInt(assets.size)
            for (asset in assets) {
                asset.writeToParcel(out, flags)
            }

            writeInt(eventTrackers.size)
            for (tracker in eventTrackers) {
                tracker.writeToParcel(out, flags)
            }

            ext.writeToParcel(out, flags)
            link.writeToParcel(out, flags)

            writeString(privacy)
        }
    }

    class Creator : Parcelable.Creator<Body> {
        override fun createFromParcel(parcel: Parcel): Body {
            return Body(
                assets = mutableListOf<Asset>().apply {
                    // Reading the count first mirrors the write side; a count of 0 leaves the list
                    // empty.
                    val assetsSize = parcel.readInt()

                    for (i in 0 until assetsSize) {
                        add(Asset.CREATOR.createFromParcel(parcel))
                    }
                },
                eventTrackers = mutableListOf<EventTracker>().apply {
                    val eventTrackersSize = parcel.readInt()
                    for (i in 0 until eventTrackersSize) {
                        add(EventTracker.CREATOR.createFromParcel(parcel))
                    }
                },
                ext = Ext.CREATOR.createFromParcel(parcel),
                link = parcelableCreator<LinkX>().createFromParcel(parcel),
                privacy = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Body?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Body> = Creator()
    }
}
