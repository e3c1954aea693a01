package com.weldaza.fma.feature.book

import androidx.lifecycle.Observer
import com.weldaza.pineapplemma.R
import com.mindbodyonline.gatekeeper.GateKeeper
import com.mindbodyonline.gatekeeper.d_2
import com.mindbodyonline.gatekeeper.e_2

/**
 * Results for permissions outside this observer's array are ignored, so several observers can
 * share one result stream.
 */
internal class PermissionResultObserver<T>(
    private val permissions: Array<String>,
    private val host: ClassDetailFragment,
) : Observer<T> {
    override fun onChanged(value: T) {
        // Assumes every emitted value is a d_2; any other type throws ClassCastException here.
        onPermissionResult(value as d_2)
    }

    private fun onPermissionResult(permissionResult: d_2) {
        if (permissions.contains(permissionResult.a())) {
            when (val result = permissionResult.b()) {
                is e_2.a_2 -> {
                    // When the write-calendar grant arrives, the read-calendar permission is
                    // requested next, with its rationale, before any event is added.
                    if (result.a() == "android.permission.WRITE_CALENDAR") {
                        GateKeeper.t(
                            host,
                            "android.permission.READ_CALENDAR" to host.getString(R.string.calendar_rationale)
                        )
                    } else {
                        viewModelOf(host).calendar().addEvent(OnViewCreated6Action1(host))
                    }
                }
                is e_2.b -> host.openAppSettings()
                else -> {}
            }
        }
    }
}
