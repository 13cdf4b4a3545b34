/*
 * Keeps one process-wide AdService that starts empty and is replaced by a configured one in
 * init(). Callers should therefore read instance or getInstance() after init rather than keep an
 * earlier reference. init prepares the image cache directory and the shared DriveCache before it
 * builds the HTTP client. The instance methods then edit that client's GDPR and identity
 * parameters. Before init, every one of those methods does nothing, because the client is null.
 */
package com.velrolia.sdk_core

import android.content.Context
import com.velrolia.sdk_core.cache.DriveCache
import com.velrolia.sdk_core.internal.HttpClient
import com.velrolia.sdk_core.internal.constants.Constants
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json

/**
 * Holds what every advertisement works with: the HTTP client of the network, the application
 * context, the event handler and the scope trackers are notified on. Until init() runs there is no
 * client and no context, so ads end in the CONFIGURATION error.
 */
class AdService private constructor(
    internal val httpClient: HttpClient?,
    internal val context: Context?,
    internal val eventHandler: EventHandler?,
) {
    /**
     * SupervisorJob means a failing child coroutine cancels neither the scope nor its siblings, so
     * one failed job leaves later ones able to run.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Does nothing before init() because httpClient is null then; the same holds for the three
     * methods below.
     */
    fun setGdprConsentData(gdprConsentData: String, isGdprRulesEnabled: Boolean) {
        httpClient?.getGdprParameters()?.setGdprConsentData(gdprConsentData, isGdprRulesEnabled)
    }

    fun clearGdprConsentData() {
        httpClient?.getGdprParameters()?.clearGdprConsentData()
    }

    fun setExternalUid(externalUid: String, isExternalUidStable: Boolean) {
        httpClient?.getIdentityServiceParameters()?.setExternalId(externalUid, isExternalUidStable)
    }

    fun clearExternalUid() {
        httpClient?.getIdentityServiceParameters()?.clearExternalId()
    }

    companion object {
        /**
         * Renames the Kotlin getter so Java code calls current() instead of getInstance-style
         * accessors.
         */
        @get:JvmName("current")
        var instance = AdService(null, null, null)
            private set

        internal val httpClient: HttpClient?
            get() = instance.httpClient

        fun getInstance(): AdService = instance

        /**
         * Sets the SDK up for a network: its client, the image cache under the app's cache dir,
         * the application context and the handler that receives the ads' events.
         */
        fun init(networkId: String, context: Context, eventHandler: EventHandler) {
            // applicationContext can be null for a context that is not yet attached, hence the
            // fallback to the given context.
            val appContext = context.applicationContext ?: context
            val cachePath = appContext.cacheDir.path + Constants.DEFAULT_CACHE_PATH
            // mkdirs returns false when the directory already exists; that result is ignored, and
            // the cache gets its path either way.
            File(cachePath).mkdirs()
            DriveCache.init()
            DriveCache.getInstance().setPath(cachePath)
            // ignoreUnknownKeys lets responses with extra fields still decode into the models; the
            // new instance replaces the empty or earlier one for every later caller.
            instance = AdService(HttpClient(networkId, Json { ignoreUnknownKeys = true }), appContext, eventHandler)
        }
    }
}
