package com.weldaza.fma.views.viewmodels

/** What the user clicked on the checkout screen. */
sealed class ClickActivationType {
    /**
     * In the tests, id is a payment method's id, and an unknown one brings a Reset.
     */
    data class Select(val id: Int) : ClickActivationType()

    data class Balance(val code: String) : ClickActivationType()

    data object Account : ClickActivationType()

    data object Cart : ClickActivationType()

    data object ThirdParty : ClickActivationType()
}
