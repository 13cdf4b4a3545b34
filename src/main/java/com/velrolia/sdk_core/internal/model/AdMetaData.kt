/*
 * Wraps an ad response in a Parcelable object that copies its ids, type, name, ad data and render
 * config at construction; CREATOR rebuilds it from the one response written.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.json.JsonObject

class AdMetaData(val adResponse: AdResponse) : Parcelable {

    val networkId: Int = adResponse.networkId
    val campaignId: String = adResponse.campaignId
    val bannerId: String = adResponse.bannerId
    val contentUnitId: String = adResponse.contentUnitId
    val adType: String = adResponse.adType
    val adName: String = adResponse.adName
    /**
     * Mutable, but a changed value is not parceled; a restored copy takes it from the response
     * again.
     */
    var adData: Map<String, String>? = adResponse.body.ext.adData
    /**
     * Set only after construction and never parceled, so it is null after a restore.
     */
    var rendererMetadata: Map<String, Any>? = null
    var renderConfig: JsonObject? = adResponse.body.ext.renderConfig

    override fun describeContents(): Int = 0

    // Only the ad response is parceled; the other fields are derived from it on restore.
    override fun writeToParcel(out: Parcel, flags: Int) {
        adResponse.writeToParcel(out, flags)
    }

    class Creator : Parcelable.Creator<AdMetaData> {
        override fun createFromParcel(parcel: Parcel): AdMetaData {
            // Reads back through AdResponse's own creator, mirroring writeToParcel.
            return AdMetaData(AdResponse.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<AdMetaData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdMetaData> = Creator()
    }
}
