/*
 * Renders a BookingStatusChip for one fixed status without applying AppTheme itself, so the
 * surrounding theme governs it.
 */
package com.weldaza.fma.feature.book

import androidx.compose.runtime.Composable

internal class BookingStatusChipContent(private val status: BookingStatus) {
    @Composable
    operator fun invoke() {
        BookingStatusChip(status = status)
    }
}
