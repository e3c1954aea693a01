package com.weldaza.fma.feature.book

import androidx.compose.runtime.Composable
import com.weldaza.fma.core.compose.Avatar
import com.weldaza.fma.core.compose.AvatarModel
import com.weldaza.fma.core.compose.theme.AppTheme
import j4.toAvatarImage
import w1.w0_2

internal class TrainerAvatarContent(private val fragment: ClassDetailFragment) {
    @Composable
    operator fun invoke() {
        AppTheme {
            // A null or missing image still renders an Avatar, with a null image in its model.
            val bitmap = viewModelOf(fragment).trainerImage().getState().value as w0_2?

            Avatar(
                model = AvatarModel.Image(image = bitmap?.toAvatarImage())
            )
        }
    }
}
