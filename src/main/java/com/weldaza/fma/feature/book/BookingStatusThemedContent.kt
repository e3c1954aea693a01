/*
 * Renders the same chip as BookingStatusChipContent, but wraps it in AppTheme so it still picks up
 * the app theme when hosted outside a themed composition.
 */
package com.weldaza.fma.feature.book

import androidx.compose.runtime.Composable
import com.weldaza.fma.core.compose.theme.AppTheme

internal class BookingStatusThemedContent(private val status: BookingStatus) {
    @Composable
    operator fun invoke() {
        AppTheme {
            BookingStatusChip(status = status)
        }
    }
}
