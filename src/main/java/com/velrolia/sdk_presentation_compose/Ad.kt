/*
 * Shows an ad in Compose. rememberAdState builds an AdState from an Advertisement, and Ad passes
 * that state to its children through LocalAdState and draws whatever the state's renderer renders.
 * On each placement, Ad measures how much of its box is visible in the root and reports
 * viewability events at 1, 50 and 100 percent. A state is started when Ad first composes with it.
 * It is ended when it leaves composition, when Ad gets a different state, or when rememberAdState
 * replaces it.
 */
package com.velrolia.sdk_presentation_compose

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp

import com.velrolia.sdk_core.Advertisement
import com.velrolia.sdk_core.EventType

import java.util.HashMap
import kotlinx.coroutines.cancel

import kotlin.UInt

internal val LocalAdState = compositionLocalOf { defaultAdState() }

// Outside an Ad there is no ad: a state that is never started.
private fun defaultAdState() = AdState(Advertisement("", emptyList()))

/**
 * Disposes whichever state the holder contains at the moment of the call.
 */
private fun disposeAdState(adState: MutableState<AdState>) = disposeAdState(adState.value)

// Ends what the state runs: its renderer and its scope (the state collection and a running load).
private fun disposeAdState(adState: AdState) {
    adState.onStop()
    adState.adRenderer?.release()
    adState.scope.cancel()
}

@Composable
fun rememberAdState(
    contentId: String,
    windowId: UInt? = null,
    timeoutAfterSeconds: UInt? = null,
    profiles: HashMap<String, String> = hashMapOf(),
    dynamicKeywords: List<String> = emptyList(),
    gdprPd: Boolean? = null
): AdState {
    // A new Advertisement is built on every recomposition, but it only replaces the held state
    // when its banner id differs, as decided by compareAds.
    return rememberAdState(
        advertisement = Advertisement(
            contentId = contentId,
            adTypes = AdComposeRenderRegistry.getAllRendererNames(),
            wi = windowId,
            timeoutAfterSeconds = timeoutAfterSeconds,
            profiles = profiles,
            keywords = dynamicKeywords,
            gdprPd = gdprPd
        )
    )
}

@Composable
fun rememberAdState(
    advertisement: Advertisement
): AdState {
    // The initializer runs once and the saver restores the state after recreation, so later
    // advertisements reach it only through the check below.
    val adState = rememberSaveable(stateSaver = AdStateSaver) {
        mutableStateOf(AdState(advertisement = advertisement))
    }
    // Compare the advertisements on recomposition
    // Recreate AdState when the advertisement changes, ending the replaced one
    if (compareAds(advertisement = advertisement, adState = adState)) {
        disposeAdState(adState)
        adState.value = AdState(advertisement)
    }

    // Keyed on Unit, so this registers once and disposes whatever state is held when the call
    // leaves composition, including a replacement.
    DisposableEffect(Unit) {
        onDispose {
            disposeAdState(adState)
        }
    }

    return adState.value
}

/**
 * Returns true when the banner ids differ. Null against null gives false, and "b1" against "b2"
 * gives true.
 */
fun compareAds(advertisement: Advertisement, adState: MutableState<AdState>): Boolean =
    advertisement.adResponse?.bannerId != adState.value.advertisement.adResponse?.bannerId


@Composable
fun Ad(
    adState: AdState,
    modifier: Modifier = Modifier,
) {
    // These flags are saveable, so each event is sent at most once per ad state, even across
    // recreation; a new ad state starts them afresh. An event is only sent once a renderer exists.
    var notifiedOnePercent by rememberSaveable(adState) { mutableStateOf(false) }
    var notifiedFiftyPercent by rememberSaveable(adState) { mutableStateOf(false) }
    var notifiedHundredPercent by rememberSaveable(adState) { mutableStateOf(false) }

    CompositionLocalProvider(LocalAdState provides adState) {
        Box(
            modifier = modifier.onGloballyPositioned {
                // Size and bounds are both raw pixel numbers, so their ratio has no unit. A
                // zero-size box gives 0/0, which is NaN and passes no threshold below.
                val totalArea = it.size.height.dp.value * it.size.width.dp.value
                val dpRect = it.boundsInRoot()

                val topDp = dpRect.top.dp
                val bottomDp = dpRect.bottom.dp
                val leftDp = dpRect.left.dp
                val rightDp = dpRect.right.dp

                val currentArea = (rightDp - leftDp).value * (bottomDp - topDp).value

                // For a 200×100 box with 50 px clipped at the top, bounds give 200×50, so
                // 10000/20000 × 100 = 50, which sends MRC1 and MRC50.
                val viewPercentage = (currentArea / totalArea) * 100

                // The thresholds are checked separately, so a jump from hidden to fully visible
                // sends all three events in one pass.
                if (viewPercentage >= 1f && !notifiedOnePercent && adState.adRenderer != null) {
                    adState.advertisement.checkAndNotifyEvents(EventType.VIEWABLE_MRC1)
                    notifiedOnePercent = true
                }
                if (viewPercentage >= 50f && !notifiedFiftyPercent && adState.adRenderer != null) {
                    adState.advertisement.checkAndNotifyEvents(EventType.VIEWABLE_MRC50)
                    notifiedFiftyPercent = true
                }
                if (viewPercentage >= 100f && !notifiedHundredPercent && adState.adRenderer != null) {
                    adState.advertisement.checkAndNotifyEvents(EventType.VIEWABLE_MRC100)
                    notifiedHundredPercent = true
                }
            },
            contentAlignment = Alignment.TopStart
        ) {
            adState.adRenderer?.RenderAd(modifier)
        }
    }

    // Keyed on adState, so passing a different state disposes the old one and starts the new one.
    DisposableEffect(adState) {
        adState.onStart()
        onDispose {
            disposeAdState(adState)
        }
    }
}
