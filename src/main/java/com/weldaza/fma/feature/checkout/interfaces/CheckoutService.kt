package com.weldaza.fma.feature.checkout.interfaces

import androidx.lifecycle.LiveData
import checkoutdata.CartResponse
import checkoutdata.CheckoutConfig
import checkoutdata.GiftCardCheckout
import checkoutdata.SingleCheckout
import checkoutdata.SplitCheckout
import com.weldaza.fma.feature.checkout.CartServiceType

/** Keeps the cart on the sales server; each call marks loading, then posts the server's answer. */
interface CheckoutService {
    /** The last answer, and whether a call is loading. */
    val cartAndStatus: LiveData<Pair<CartResponse?, Boolean>>
    val serviceType: CartServiceType

    /**
     * Creates the cart that the other calls then act on.
     */
    fun initialize(request: CheckoutConfig.Request)

    /**
     * CONNECT pays the whole cart total with one method.
     */
    fun checkout(request: SingleCheckout.Request)

    /**
     * The caller sets each method's share.
     */
    fun checkoutSplit(request: SplitCheckout.Request)

    fun applyGiftCard(request: GiftCardCheckout.Request)

    fun addPaymentMethod(request: SingleCheckout.Request)
}
