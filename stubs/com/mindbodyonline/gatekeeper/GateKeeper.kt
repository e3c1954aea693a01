// Stand-in for the permissions library; not the library itself.
package com.mindbodyonline.gatekeeper

import android.app.*
import android.content.pm.PackageManager
import androidx.lifecycle.*
import java.util.WeakHashMap

object GateKeeper {
    private val results = WeakHashMap<Fragment, MutableLiveData<d_2>>()

    fun results(fragment: Fragment): LiveData<d_2> = results.getOrPut(fragment) { MutableLiveData() }

    /** Pairs of permission and rationale; a due rationale is shown first. */
    fun t(fragment: Fragment, vararg permissions: Pair<String, String>) {
        val request = { fragment.requestPermissions(permissions.map { it.first }.toTypedArray(), 0) }
        val due = permissions.filter { fragment.shouldShowRequestPermissionRationale(it.first) }
        if (due.isEmpty()) return request()
        AlertDialog.Builder(fragment.activity).setMessage(due.joinToString(separator = "\n") { it.second })
            .setPositiveButton(android.R.string.ok) { _, _ -> request() }.show()
    }

    fun onRequestPermissionsResult(fragment: Fragment, permissions: Array<out String>, grantResults: IntArray) =
        permissions.forEachIndexed { i, it ->
            (results(fragment) as MutableLiveData).value = d_2(permission = it, result = when {
                grantResults[i] == PackageManager.PERMISSION_GRANTED -> e_2.a_2(permission = it)
                fragment.shouldShowRequestPermissionRationale(it) -> e_2.c()
                else -> e_2.b()
            })
        }
}
