/*
 * Wraps an ErrorCode and an optional cause so an ad failure can be thrown and also sent through a
 * Parcel; writeToParcel writes the ErrorCode and then the cause, and Creator reads them back in
 * that order.
 */
package com.velrolia.sdk_core.internal.entities

import android.os.Parcel
import kotlinx.parcelize.parcelableCreator
import android.os.Parcelable
import com.velrolia.sdk_core.AdError
import com.velrolia.sdk_core.ErrorCode

class AdException(
    var adError: ErrorCode = AdError.DEFAULT,
    var exception: Exception? = null,
) : Exception(),
    Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(
        out: Parcel,
        flags: Int,
    ) {
        adError.writeToParcel(out, flags)
        out.writeSerializable(exception)
    }

    class Creator : Parcelable.Creator<AdException?> {
        /**
         * The ErrorCode is read first because writeToParcel wrote it before the cause, and
         * changing either order would misread the parcel.
         */
        override fun createFromParcel(parcel: Parcel): AdException =
            AdException(
                parcelableCreator<ErrorCode>().createFromParcel(parcel),
                parcel.readSerializable() as Exception?,
            )

        override fun newArray(size: Int): Array<AdException?> = arrayOfNulls(size)
    }

    companion object {
        // This is required to be used as a parcelable
        @JvmField
        val CREATOR: Parcelable.Creator<AdException?> = Creator()
    }
}
