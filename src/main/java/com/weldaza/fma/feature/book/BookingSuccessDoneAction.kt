/*
 * Callback that finishes the activity hosting the fragment.
 */
package com.weldaza.fma.feature.book

internal class BookingSuccessDoneAction(private val fragment: ClassDetailFragment) : () -> Unit {
    override fun invoke() {
        fragment.activity.finish()
    }
}
