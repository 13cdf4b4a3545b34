/*
 * Parcelable error value carrying only a human-readable description string.
 */
package com.velrolia.sdk_core

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ErrorCode(
    val description: String,
) : Parcelable
