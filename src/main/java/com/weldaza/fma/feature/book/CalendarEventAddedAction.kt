/*
 * Callback that shows the calendar_added message as a short toast over the fragment's activity.
 */
package com.weldaza.fma.feature.book

import android.widget.Toast
import com.weldaza.pineapplemma.R

internal class CalendarEventAddedAction(private val fragment: ClassDetailFragment) : () -> Unit {
    override fun invoke() = Toast.makeText(fragment.activity, R.string.calendar_added, Toast.LENGTH_SHORT).show()
}
