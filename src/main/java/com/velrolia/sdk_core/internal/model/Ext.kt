/*
 * Carries ad extension data through a Parcel: adData goes as a count followed by alternating key
 * and value strings, and renderConfig goes as its JSON text.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * The ad's extension data: the host's key/value data and the renderer's configuration.
 */
@Serializable
data class Ext(
    val adData: Map<String, String>? = null,
    val renderConfig: JsonObject? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // -1 marks a null map so it comes back null rather than empty; for example, mapOf("a" to
        // "b") writes 1, "a", "b".
        parcel.writeInt(adData?.size ?: -1)
        adData?.forEach { (key, value) ->
            parcel.writeString(key)
            parcel.writeString(value)
        }
        // JsonObject has no parcel form, so it is written as text and reparsed on read; a null
        // renderConfig writes a null string and reads back as null.
        parcel.writeString(renderConfig?.toString())
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Ext> {
            override fun createFromParcel(parcel: Parcel): Ext {
                val size = parcel.readInt()
                // Reads exactly size key/value pairs in the order they were written; size 0 gives
                // an empty map, not null.
                val adData = if (size < 0) null else (0 until size).associate { parcel.readString()!! to parcel.readString()!! }
                val renderConfig = parcel.readString()?.let { Json.parseToJsonElement(it).jsonObject }
                return Ext(adData, renderConfig)
            }
            override fun newArray(size: Int) = arrayOfNulls<Ext?>(size)
        }
    }
}
