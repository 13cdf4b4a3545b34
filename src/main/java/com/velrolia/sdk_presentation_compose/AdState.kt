/*
 * Exposes an Advertisement as Compose-observable state for displaying an ad. At construction it
 * collects the advertisement's state flow on an IO scope and maps each emission, on the main
 * thread, to Loading, Error or Caching. On success it also stores the metadata and picks a
 * renderer from AdComposeRenderRegistry. onStart begins the load. readyToDisplay then moves the
 * state from Caching to AdReadyToDisplay, and updateAdData edits the metadata later on.
 */
package com.velrolia.sdk_presentation_compose

import android.os.Bundle
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.velrolia.sdk_core.AdError
import com.velrolia.sdk_core.Advertisement
import com.velrolia.sdk_core.internal.constants.Constants
import com.velrolia.sdk_core.internal.entities.AdException
import com.velrolia.sdk_core.internal.model.AdMetaData
import com.velrolia.sdk_presentation_compose.render.AdRenderer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class AdState(val advertisement: Advertisement) {
    /**
     * SupervisorJob keeps a failing load coroutine from cancelling the state collector that shares
     * this scope.
     */
    internal val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    var state by mutableStateOf<State>(State.Loading)
    var adRenderer by mutableStateOf<AdRenderer?>(null)
        private set
    var adData by mutableStateOf<Map<String, String>?>(null)
        private set
    var adMetaData by mutableStateOf<AdMetaData?>(null)
        private set

    /**
     * Rebuilds the advertisement from a Bundle made by saveToBundle, as AdStateSaver does.
     */
    constructor(bundle: Bundle) : this(Advertisement(bundle))

    init {
        // Advertisement state changes are mapped to the compose state on the main thread
        advertisement.state.onEach { advState ->
            withContext(Dispatchers.Main) {
                // The collector runs on IO, so Compose state is written only after switching to
                // Main.
                state = mapToAdState(advState, advertisement)
            }

        }.launchIn(scope)
    }


    fun saveToBundle(): Bundle {
        return advertisement.saveToBundle()
    }


    fun onStart() {
        // Invalid profiles set Error without contacting the advertisement. A response already
        // received is only logged. Otherwise a load starts, and its result arrives through the
        // collector in init.
        if (advertisement.responseIsValid) {
            if (advertisement.adResponseReceived) {
                advertisement.adResponse!!.let {
                    Log.i("Ad", "Response for ad with bannerId ${it.bannerId} already received, will not request it again.")
                }
            } else {
                scope.launch {
                    advertisement.loadAdvertisement()
                }
            }
        } else {
            val exceptionMessage = "Profiles are invalid. No request will be made."
            Log.w("Ad", exceptionMessage)
            // This write runs on the caller's thread. Any later state emission from the
            // advertisement overwrites it.
            state = State.Error(AdException(AdError.PROFILE_VALIDATION_FAILED, Exception(exceptionMessage)))
        }
    }

    fun onStop() {
        // nothing to be done
    }

    fun triggerAdClick(url: String?) {
        advertisement.triggerAdClick(url)
    }

    @Deprecated("Use the new triggerAdClick() method")
    fun handleAdClick(url: String) {
        advertisement.triggerAdClick(url)
    }

    sealed interface State {
        object Loading : State
        object Caching : State
        data class Error(val adException: AdException) : State
        object AdReadyToDisplay : State
    }

    /**
     * Success has side effects: adMetaData, adData and adRenderer are set before Caching is
     * returned, so the renderer already exists when observers see Caching.
     */
    internal fun mapToAdState(advertisementState: Advertisement.State, ad: Advertisement): State {
        return when (advertisementState) {
            Advertisement.State.Loading -> {
                State.Loading
            }
            is Advertisement.State.Error -> {
                State.Error(advertisementState.adException)
            }

            is Advertisement.State.Success -> {
                adMetaData = ad.adMetaData
                adData = ad.adMetaData?.adData
                val adType = ad.adResponse?.adType
                val renderer =
                    if (adType == Constants.CUSTOMNATIVE) {
                        val adName = ad.adResponse!!.adName
                        AdComposeRenderRegistry.getRendererFactory(adName)
                            ?.let { it -> it(ad) }

                    } else {
                        AdComposeRenderRegistry.getRendererFactory(adType!!)
                            ?.let { it -> it(ad) }
                    }

                if (renderer != null) {
                    adRenderer = renderer
                    // The flow never yields AdReadyToDisplay. Only readyToDisplay sets that state.
                    State.Caching
                } else {
                    State.Error(AdException(AdError.UNKNOWN_RENDERER, Exception("failed to get renderer")))
                }

            }
        }
    }

    /**
     * The current state is not checked, so this also replaces Loading or Error.
     */
    fun readyToDisplay() {
        state = State.AdReadyToDisplay
    }

    /**
     * A null argument leaves its field unchanged. If adMetaData is null, both updates are dropped,
     * and passing adData sets this.adData to null.
     */
    fun updateAdData(renderMetaData: Map<String, Any>? = null, adData: Map<String, String>? = null) {
        if (renderMetaData != null) {
            adMetaData?.rendererMetadata = renderMetaData
        }
        if (adData != null) {
            adMetaData?.adData = adData
            this.adData = adMetaData?.adData
        }
    }
}
