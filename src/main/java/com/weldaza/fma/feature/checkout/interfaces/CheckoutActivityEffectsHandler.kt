package com.weldaza.fma.feature.checkout.interfaces

import checkoutdata.CartResponse

/** The checkout work that outlives a payment sheet: the key, the payment, the account. */
interface CheckoutActivityEffectsHandler {
    fun canProcessPayment(): Boolean

    /**
     * Takes only a loaded cart, so a pending, failed or errored cart can't be passed.
     */
    fun processPayment(cart: CartResponse.Loaded, userId: String?)

    fun onAccountSelected(userId: String?)

    fun getThirdPartyKey(): String?
}
