/*
 * Holds the query keys and fixed values used to build ad and tracking requests; getProfile and
 * getTag wrap a caller's key in the prf[...] and tag[...] forms that KEY.AD_TYPES and
 * KEY.AD_RENDERER spell out as literals.
 */
package com.velrolia.sdk_core.internal.constants

internal object AdRequestConstants {
    /**
     * For example, getProfile("age") returns "prf[age]"; the key is inserted as is, with no
     * escaping.
     */
    fun getProfile(key: String): String {
        return "prf[${key}]"
    }

    fun getTag(key: String): String {
        return "tag[${key}]"
    }

    internal enum class GENERAL(val value: String) {
        SCHEME_HTTPS("https"),
        CONTENT_TYPE("X"),
        TAGGING("tagging"),
        NETWORK("network"),
        IMAGE("image"),
        ONE("1"),
        ZERO("0"),
    }

    internal enum class KEY(val value: String) {
        BANNER("banner"),
        CONTENT_UNIT("sid"),
        CONTENT_TYPE("wpt"),
        AD_TYPES("prf[_sdk_adtype]"),
        AD_RENDERER("prf[_sdk_customnative_adrenderer]"),
        KEYWORD("kw"),
        WINDOW("wi"),
        OPT_OUT_OPTION("optout"),
        GDPR_CONSENT("gdpr_consent"),
        GDPR_OPTION("gdpr"),
        GDPR_PD_OPTION("gdpr_pd"),
        EXTERNAL_UID("external_uid"),
        UID_STABLE("uid_stable"),
    }

    /**
     * TRACKING_SPOT_ID has the same value, "sid", as KEY.CONTENT_UNIT.
     */
    internal enum class TRACKING(val value: String) {
        TRACK("track"),
        LANDING_PAGE_ID("tid"),
        TRACKING_SPOT_ID("sid"),
        TYPE("type"),
        ORDER_ID("orderid"),
        ITEM_NUMBER("itemno"),
        DESCRIPTION("descr"),
        QUANTITY("quantity"),
        PRICE("price"),
        TOTAL("total"),
    }
}
