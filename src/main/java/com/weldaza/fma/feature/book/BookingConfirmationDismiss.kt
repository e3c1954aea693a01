/*
 * Callback that hides the confirmation dialog by clearing the fragment's flag.
 */
package com.weldaza.fma.feature.book

internal class BookingConfirmationDismiss(private val fragment: ClassDetailFragment) : () -> Unit {
    override fun invoke() {
        fragment.confirmationShown = false
    }
}
