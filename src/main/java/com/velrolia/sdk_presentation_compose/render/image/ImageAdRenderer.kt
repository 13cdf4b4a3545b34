/*
 * Shows the first asset's image as a clickable Compose Image, taking the bytes from DriveCache if
 * cached, otherwise downloading them. RenderAd starts loadBitmap once. loadBitmap writes the
 * decoded result into the snapshot-state imageBitmap, which recomposes the view, and a second
 * effect then reports readyToDisplay. A cached image that fails to decode, a null downloaded
 * bitmap or a failed download becomes a DECODING error in AdState instead of a bitmap. Downloads
 * run on the renderer's own IO scope, so release must be called to cancel them.
 */
package com.velrolia.sdk_presentation_compose.render.image

import android.graphics.BitmapFactory
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import com.velrolia.sdk_core.AdError
import com.velrolia.sdk_core.Advertisement
import com.velrolia.sdk_core.internal.entities.AdException
import com.velrolia.sdk_core.cache.DriveCache
import com.velrolia.sdk_presentation_compose.AdState
import com.velrolia.sdk_presentation_compose.LocalAdState
import com.velrolia.sdk_presentation_compose.render.AdRenderer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ImageAdRenderer(private val advertisement: Advertisement) : AdRenderer {
    /**
     * Both URLs come from the first asset only, and any null step in the chain leaves them null.
     */
    private val imageUrl = advertisement.adResponse?.body?.assets?.first()?.img?.url
    internal val adUrl =
        advertisement.adResponse?.body
            ?.assets
            ?.first()
            ?.link
            ?.url
    private var imageBitmap by mutableStateOf<ImageBitmap?>(null)
    /**
     * SupervisorJob stops one failed launch from cancelling the scope, and the scope is not tied
     * to composition.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun release() {
        super.release()
        scope.cancel()
    }

    @Composable
    override fun RenderAd(modifier: Modifier) {
        val state = LocalAdState.current
        val context = LocalContext.current
        // Keyed on Unit, so loading starts once each time the view enters composition, not on each
        // recomposition.
        LaunchedEffect(Unit) {
            loadBitmap(state)
        }

        // The key changes from false to true when the bitmap arrives, which restarts this effect
        // so readyToDisplay fires once at that point.
        LaunchedEffect(imageBitmap != null) {
            if (imageBitmap != null) {
                state.readyToDisplay()
            }
        }

        // Nothing is drawn until a bitmap exists, and without a click URL the image is never
        // shown.
        imageBitmap?.let { bitmap ->
            if (adUrl != null) {
                Image(
                    bitmap = bitmap,
                    contentDescription = null,
                    modifier =
                        modifier.clickable {
                            state.triggerAdClick(adUrl)
                        },
                )
            }
        }
    }

    private fun loadBitmap(adState: AdState) {
        // A null imageUrl finds no file, and the download branch then skips it too, which leaves
        // neither a bitmap nor an error.
        val file = imageUrl?.let { DriveCache.getInstance().find(it) }
        if (file != null) {
            val bitmap = BitmapFactory.decodeByteArray(file.data, 0, file.data.size)
            if (bitmap != null) {
                imageBitmap = bitmap.asImageBitmap()
            } else {
                adState.state = AdState.State.Error(AdException(AdError.DECODING, Exception("Cached image cannot be decoded")))
            }
        } else {
            // The cache hit above decodes synchronously in the effect, while a miss defers to the
            // IO scope.
            scope.launch {
                imageUrl?.let {
                    adState.advertisement.downloadImage(it).fold(
                        onSuccess = { bitmap ->
                            if (bitmap != null) {
                                imageBitmap = bitmap.asImageBitmap()
                            } else {
                                adState.state =
                                    AdState.State.Error(
                                        AdException(
                                            AdError.DECODING,
                                            Exception("Try to set bitmap but bitmap is null"),
                                        ),
                                    )
                            }
                        },
                        onFailure = {
                            Log.e("ImageAdRenderer", "Load bitmap failed.")
                            adState.state = AdState.State.Error(AdException(AdError.DECODING, it as Exception))
                        },
                    )
                }
            }
        }
    }
}
