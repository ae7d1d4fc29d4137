/*
 * A Compose image viewer that keeps zoom and offset in remembered state. Transform gestures update
 * that state, and a graphics layer applies it. combinedClickable reads taps and long presses
 * alongside the gesture detector.
 */
package com.renlalio.anzhuangbao.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

/**
 * The image at imageUrl, loaded through Coil, with pinch zoom (1x to 5x) and pan. A tap calls
 * onDismiss, a long press onLongPress.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ZoomableImage(
    imageUrl: String,
    onDismiss: () -> Unit,
    onLongPress: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // This state is remembered per composition, so leaving and coming back starts again at 1x with
    // no offset.
    var scale by remember { mutableFloatStateOf(1f) }
    var offset by remember { mutableStateOf(Offset.Zero) }
    AsyncImage(
        model = imageUrl,
        contentDescription = null,
        contentScale = ContentScale.Fit,
        modifier = modifier
            .pointerInput(Unit) {
                // Example: at 4x, a pinch with zoom 1.5 gives 6, which is clamped to 5. A pinch
                // that goes below 1 snaps back to 1.
                detectTransformGestures { _, pan, zoom, _ ->
                    scale = (scale * zoom).coerceIn(1f, 5f)
                    // Back at 1x the offset returns to zero, so pan only moves a zoomed image.
                    offset = if (scale == 1f) Offset.Zero else offset + pan
                }
            }
            .combinedClickable(onClick = onDismiss, onLongClick = onLongPress)
            .graphicsLayer(scaleX = scale, scaleY = scale, translationX = offset.x, translationY = offset.y),
    )
}
