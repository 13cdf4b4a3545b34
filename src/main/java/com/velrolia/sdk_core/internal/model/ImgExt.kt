/*
 * Holds an optional event URL defaulting to null, usable as Parcelable and serializable.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class ImgExt(
    val visible1EventURL: String? = null
) : Parcelable
