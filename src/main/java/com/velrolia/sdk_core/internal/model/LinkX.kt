/*
 * Wraps one required url, with no default, in a Parcelable, serializable model.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class LinkX(
    val url: String
) : Parcelable
