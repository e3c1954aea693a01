/*
 * Callback that shows the confirmation dialog by setting the fragment's flag.
 */
package com.weldaza.fma.feature.book

internal class BookingSuccessViewAction(private val fragment: ClassDetailFragment) : () -> Unit {
    override fun invoke() {
        fragment.confirmationShown = true
    }
}
