/*
 * Describes an image by URL with an optional extension; the parcel form is the URL, then a
 * presence flag, then the extension only when the flag is 1.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcel
import kotlinx.parcelize.parcelableCreator
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class Img(
    val url: String,
    val ext: ImgExt? = null
): Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        // A leading int marks whether ext follows
        if(ext == null){ parcel.writeInt(0) }else{ parcel.writeInt(1); ext.writeToParcel(parcel,flags) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Img> {
            // A flag of 0 yields ext = null; any other value reads an ImgExt through
            // parcelableCreator, so a written 1 is followed by the ImgExt fields.
            override fun createFromParcel(parcel: Parcel) = Img(parcel.readString()!!, if(parcel.readInt()==0) null else parcelableCreator<ImgExt>().createFromParcel(parcel))
            override fun newArray(size: Int) = arrayOfNulls<Img?>(size)
        }
    }
}
