/*
 * Observes permission results for the class detail screen and drops any result whose a() value is
 * not in the given permissions array. Matching results then act through the host fragment: a
 * further GateKeeper.t call, a new calendar event, or app settings.
 */
package com.weldaza.fma.feature.book

import androidx.lifecycle.Observer
import com.weldaza.pineapplemma.R
import com.mindbodyonline.gatekeeper.GateKeeper
import com.mindbodyonline.gatekeeper.d_2
import com.mindbodyonline.gatekeeper.e_2

internal class PermissionResultObserver(
    private val permissions: Array<String>,
    private val host: ClassDetailFragment,
) : Observer<d_2> {
    override fun onChanged(value: d_2) {
        onPermissionResult(value)
    }

    private fun onPermissionResult(permissionResult: d_2) {
        if (permissions.contains(permissionResult.a())) {
            when (val result = permissionResult.b()) {
                is e_2.a_2 -> {
                    // A write-calendar result triggers GateKeeper.t with read-calendar and its
                    // rationale string, while any other matching permission adds the calendar
                    // event directly.
                    if (result.a() == "android.permission.WRITE_CALENDAR") {
                        GateKeeper.t(
                            host,
                            "android.permission.READ_CALENDAR" to host.getString(R.string.calendar_rationale)
                        )
                    } else {
                        host.viewModel.calendar().addEvent(CalendarEventAddedAction(host))
                    }
                }
                is e_2.b -> host.openAppSettings()
                else -> {}
            }
        }
    }
}
