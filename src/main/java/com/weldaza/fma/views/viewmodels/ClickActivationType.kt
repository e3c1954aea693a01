package com.weldaza.fma.views.viewmodels

/** What the user clicked on the checkout screen. */
sealed class ClickActivationType {
    /** A saved payment method, by its id. */
    data class Select(val id: Int) : ClickActivationType()

    /** A gift card, by its code. */
    data class Balance(val code: String) : ClickActivationType()

    data object Account : ClickActivationType()

    /** Place the order. */
    data object Cart : ClickActivationType()

    /** Pay through the third-party payment sheet. */
    data object Third : ClickActivationType()
}
