/*
 * Hosts ClassDetailFragment as the whole screen, giving it the launching intent's extras as
 * arguments; commitNow adds it before onCreate returns.
 */
package com.weldaza.fma.feature.book

import android.app.Activity
import android.os.Bundle

class ClassDetailActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentManager.beginTransaction()
            .add(android.R.id.content, ClassDetailFragment().apply { arguments = intent.extras })
            .commitNow()
    }
}
