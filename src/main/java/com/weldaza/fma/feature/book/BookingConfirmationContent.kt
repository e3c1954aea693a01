/*
 * Wraps the booking success dialog in AppTheme and hands the given dialog state to it, with its
 * dismiss and action callbacks bound to the fragment.
 */
package com.weldaza.fma.feature.book

import androidx.compose.runtime.Composable
import com.weldaza.fma.core.compose.theme.AppTheme

internal class BookingConfirmationContent(
    private val confirmationDialogState: ConfirmationDialogState,
    private val fragment: ClassDetailFragment,
) {
    @Composable
    operator fun invoke() {
        AppTheme {
            // Each invoke creates new callback objects, all bound to the same fragment.
            BookingSuccessDialog(
                state = confirmationDialogState,
                dismiss = BookingConfirmationDismiss(fragment),
                action = BookingConfirmationAction(fragment)
            )
        }
    }
}
