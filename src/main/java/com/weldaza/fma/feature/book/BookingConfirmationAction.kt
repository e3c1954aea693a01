/*
 * A no-argument callback that passes the fragment and the calendar write permission, paired with
 * its rationale text, to GateKeeper.t.
 */
package com.weldaza.fma.feature.book

import com.mindbodyonline.gatekeeper.GateKeeper
import com.weldaza.pineapplemma.R

internal class BookingConfirmationAction(private val fragment: ClassDetailFragment) : () -> Unit {
    override fun invoke() =
        GateKeeper.t(fragment, "android.permission.WRITE_CALENDAR" to fragment.getString(R.string.calendar_rationale))
}
