/*
 * Holds one asset entry with an image, a link and a required flag, serializable through
 * kotlinx.serialization and parcelled by hand, so the write and read sides must keep the same
 * field order.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcel
import kotlinx.parcelize.parcelableCreator
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class Asset(
    val id: String,
    val img: Img,
    val link: LinkX,
    val required: Int
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        img.writeToParcel(out, flags)
        link.writeToParcel(out, flags)
        out.writeInt(required)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Asset> {
        override fun createFromParcel(parcel: Parcel): Asset {
            // Reads id, img, link and required in exactly the order writeToParcel wrote them; a
            // null id makes the !! throw.
            return Asset(
                id = parcel.readString()!!,
                img = Img.CREATOR.createFromParcel(parcel),
                link = parcelableCreator<LinkX>().createFromParcel(parcel),
                required = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Asset?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Asset> = Creator()
    }
}
