/*
 * Contract for a composable ad view, with a cleanup hook that does nothing by default.
 */
package com.velrolia.sdk_presentation_compose.render

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

interface AdRenderer {
    @Composable
    fun RenderAd(modifier: Modifier)

    fun release() {}
}
