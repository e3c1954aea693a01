package com.weldaza.fma.feature.book

internal class OnViewCreated5Action2(private val fragment: ClassDetailFragment) : () -> Unit {
    override fun invoke() {
        fragment.activity.finish()
    }
}
