/*
 * Holds a named file URL with its display options, serializable for JSON and parcelable for
 * Android; the options' fields are flattened into the same parcel directly after url and name.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
internal data class FileItem(
    val url: String,
    val name: String,
    val options: FileOptions
): Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(name)
        // Options go in inline with no marker, so the reader picks them up at exactly this
        // position.
        options.writeToParcel(parcel, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FileItem> {
            // Reads back in the write order: url, name, then the options through
            // FileOptions.CREATOR.
            override fun createFromParcel(parcel: Parcel) = FileItem(
                parcel.readString()!!,
                parcel.readString()!!,
                FileOptions.CREATOR.createFromParcel(parcel)
            )
            override fun newArray(size: Int) = arrayOfNulls<FileItem?>(size)
        }
    }
}
