/*
 * Carries a click URL and a sort order for a file, serialized under snake_case JSON keys and
 * parcelled as one string followed by one int.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class FileOptions(
    @SerialName("click_url")
    val clickUrl: String,
    @SerialName("sort_order")
    val sortOrder:Int
): Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(clickUrl)
        parcel.writeInt(sortOrder)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FileOptions> {
            // Reads the string then the int, matching writeToParcel; a null string read here
            // throws on the !! assertion.
            override fun createFromParcel(parcel: Parcel) = FileOptions(parcel.readString()!!, parcel.readInt())
            override fun newArray(size: Int) = arrayOfNulls<FileOptions?>(size)
        }
    }
}
