package com.weldaza.fma.views.viewmodels

import checkoutdata.CartResponse
import com.android.volley.VolleyError

/** One-off events for the checkout screen. */
sealed class CheckoutEvent {
    data class Failure(val response: CartResponse.Failure) : CheckoutEvent()

    data class Error(val error: VolleyError) : CheckoutEvent()

    data object Pending : CheckoutEvent()

    /** The site takes no credit card. */
    data object NoCreditCard : CheckoutEvent()

    /** The selection failed, so the screen resets its choice. */
    class Reset : CheckoutEvent()
}
