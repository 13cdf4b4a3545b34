/*
 * Carries one required flag, decoded from the key uses_custom_close rather than the property name,
 * and Parcelable.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class Options(
    @SerialName("uses_custom_close")
    val usesCustomClose: Boolean
) : Parcelable
