package com.velrolia.sdk_core

/**
 * Shared error constants. ErrorCode is a data class holding only a description, so equality and
 * hashing depend on the text alone: two constants with the same description would compare equal.
 * Keep every description distinct if callers compare codes. The constants are created once, when
 * the object is first accessed, and the same instances are always returned.
 */
object AdError: AdErrorInterface {
    /**  Provides the error code and description in the format: "AdService is not configured"
     */
    val CONFIGURATION = ErrorCode("AdService is not configured")

    /**  Provides the error code and description in the format: "Decoding failed"
     */
    val DECODING = ErrorCode("Decoding failed")

    /**  Provides the error code and description in the format: "Unknown renderer received"
     */
    val UNKNOWN_RENDERER = ErrorCode("Unknown renderer received")

    /**  Provides the error code and description in the format: "Profile validation failed"
     */
    val PROFILE_VALIDATION_FAILED = ErrorCode("Profile validation failed")

    /**  Provides the error code and description in the format: "Keywords validation failed"
     */
    val KEYWORDS_VALIDATION_FAILED = ErrorCode("Keywords validation failed")

    /**  Provides the error code and description in the format: "Network: client issue"
     */
    val CLIENT_ISSUE = ErrorCode("Network: client issue")

    /**  Provides the error code and description in the format: "Network: server issue"
     */
    val SERVER_ISSUE = ErrorCode("Network: server issue")

    /**  Provides the error code and description in the format: "Network: unknown status code"
     */
    val UNKNOWN_STATUS_CODE = ErrorCode("Network: unknown status code")

    /**  Provides the error code and description in the format: "Network: Malformed URL"
     */
    val MALFORMED_URL = ErrorCode("Network: Malformed URL")

    /**  Response to request has timed out.Provides the error code and description in the format: "Network: Timeout"
     */
    val TIMED_OUT = ErrorCode("Network: Timeout")

    /**  Connection issues present.Provides the error code and description in the format: "Network: host connection issue"
     */
    val HOST_CONNECTION_ISSUE = ErrorCode("Network: host connection issue")

    /**  Unable to reach host name of request.Provides the error code and description in the format: "Network: Unknown host"
     */
    val UNKNOWN_HOST = ErrorCode("Network: Unknown host")

    /**  Something went wrong.Provides the error code and description in the format: "Unspecified error"
     */
    val DEFAULT = ErrorCode("Unspecified error")

    /**  From a custom render: something went wrong within the render block.Provides the error code and description in the format: "Custom renderer exception"
     */
    val CUSTOM_RENDERER = ErrorCode("Custom renderer exception")
}
