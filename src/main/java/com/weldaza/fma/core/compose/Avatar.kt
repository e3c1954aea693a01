/*
 * Draws a 48dp circular avatar on the theme's surface variant color, cropping the image to fill
 * it; a null image leaves just the empty circle.
 */
package com.weldaza.fma.core.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

sealed class AvatarModel {
    class Image(val image: ImageBitmap?) : AvatarModel()
}

@Composable
fun Avatar(model: AvatarModel) {
    // Surface and image share this size modifier, so the cropped image exactly fills the circle.
    val modifier = Modifier.size(48.dp)
    Surface(modifier = modifier, shape = CircleShape, color = MaterialTheme.colorScheme.surfaceVariant) {
        when (model) {
            is AvatarModel.Image -> model.image?.let {
                Image(bitmap = it, contentDescription = null, modifier = modifier, contentScale = ContentScale.Crop)
            }
        }
    }
}
