package com.weldaza.fma.feature.book

internal class OnViewCreated5Action1(private val fragment: ClassDetailFragment) : () -> Unit {
    override fun invoke() {
        fragment.confirmationShown = true
    }
}
