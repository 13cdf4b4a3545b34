/*
 * Turns any exception into an AdException, giving common network failures a matching AdError code
 * and keeping the original as the cause.
 */
@file:JvmName("AdExceptionKt")

package com.velrolia.sdk_core.internal.entities

import com.velrolia.sdk_core.AdError
import java.net.ConnectException
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal fun mapErrorToAdException(exception: Exception) =
    if (exception is AdException) {
        // It is returned as is, so an exception passed through twice is not wrapped again.
        exception
    } else {
        AdException(
            when (exception) {
                is ConnectException -> AdError.HOST_CONNECTION_ISSUE
                is SocketTimeoutException -> AdError.TIMED_OUT
                is UnknownHostException -> AdError.UNKNOWN_HOST
                is MalformedURLException -> AdError.MALFORMED_URL
                else -> AdError.DEFAULT
            },
            exception,
        )
    }
