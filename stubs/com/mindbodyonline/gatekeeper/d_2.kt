// Stand-in for the permissions library's result; not the library itself.
package com.mindbodyonline.gatekeeper

/** [a]: the permission; [b]: the answer. */
class d_2(private val permission: String, private val result: e_2) {
    fun a() = permission

    fun b() = result
}
