/*
 * Shows the trainer's avatar inside AppTheme, reading the image from the fragment's view model and
 * converting it with toAvatarImage.
 */
package com.weldaza.fma.feature.book

import androidx.compose.runtime.Composable
import com.weldaza.fma.core.compose.Avatar
import com.weldaza.fma.core.compose.AvatarModel
import com.weldaza.fma.core.compose.theme.AppTheme
import j4.toAvatarImage

internal class TrainerAvatarContent(private val fragment: ClassDetailFragment) {
    @Composable
    operator fun invoke() {
        AppTheme {
            // When the bitmap is null, the safe call passes a null image to AvatarModel.Image
            // instead of failing.
            val bitmap = fragment.viewModel.trainerImage().getState().value

            Avatar(
                model = AvatarModel.Image(image = bitmap?.toAvatarImage())
            )
        }
    }
}
