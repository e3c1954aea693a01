// Stand-in for the permissions library's answers; not the library itself.
package com.mindbodyonline.gatekeeper

/** [a_2]: granted; [b]: denied for good; [c]: denied. */
sealed class e_2 {
    class a_2(private val permission: String) : e_2() {
        fun a() = permission
    }

    class b : e_2()

    class c : e_2()
}
