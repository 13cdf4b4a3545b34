package com.velrolia.sdk_core.internal.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * Configuration settings for a WebView component used within the SDK.
 *
 * @property hardwareAccelerated Whether hardware acceleration is enabled for the WebView.
 */
@Serializable
internal data class WebviewConfig(
    val hardwareAccelerated: Boolean
) : Parcelable {
    /**
     * Describe the kinds of special objects contained in this Parcelable instance's marshaled representation.
     *
     * @return A bitmask indicating the set of special object types marshaled by this instance.
     */
    override fun describeContents(): Int = 0

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The flag is stored as one int, true as 1 and false as 0. createFromParcel must read
        // exactly one int to match this layout.
        dest.writeInt(if (hardwareAccelerated) 1 else 0)
    }

    companion object {
        /**
         * A Parcelable Creator that can create WebviewConfig objects.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<WebviewConfig> {
            /**
             * Create a new WebviewConfig instance from a Parcel.
             *
             * @param parcel The Parcel from which to read the WebviewConfig object.
             * @return A new WebviewConfig object.
             */
            override fun createFromParcel(parcel: Parcel): WebviewConfig {
                // Any nonzero int reads back as true, so only 0 gives false. This must mirror the
                // single int written by writeToParcel.
                return WebviewConfig(parcel.readInt() != 0)
            }

            /**
             * Create an array of WebviewConfig objects.
             *
             * @param size The number of elements in the array to create.
             * @return An array of WebviewConfig objects created.
             */
            override fun newArray(size: Int): Array<WebviewConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
