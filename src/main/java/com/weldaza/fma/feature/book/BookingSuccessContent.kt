/*
 * Renders the themed action row shown after a booking, passing the booked flag from the state and
 * sending view and done taps to the fragment.
 */
package com.weldaza.fma.feature.book

import androidx.compose.runtime.Composable
import com.weldaza.fma.core.compose.theme.AppTheme

internal class BookingSuccessContent(
    private val state: BookingSuccessState,
    private val fragment: ClassDetailFragment,
) {
    @Composable
    operator fun invoke() {
        AppTheme {
            BookingSuccessActions(
                isBooked = state.isBooked,
                onView = BookingSuccessViewAction(fragment),
                onDone = BookingSuccessDoneAction(fragment),
                displayBookAgain = fragment.viewModel.canBookAgain(),
            )
        }
    }
}
