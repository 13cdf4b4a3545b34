/*
 * Lets Compose saveable state keep an AdState by saving its advertisement to a Bundle and
 * rebuilding a new AdState from it.
 */
package com.velrolia.sdk_presentation_compose

import android.os.Bundle
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope

internal object AdStateSaver : Saver<AdState, Bundle> {
    override fun restore(bundle: Bundle): AdState {
        return AdState(bundle)
    }

    override fun SaverScope.save(adState: AdState): Bundle {
        return adState.saveToBundle()
    }
}
