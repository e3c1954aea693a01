/*
 * Events the checkout view model emits apart from its state.
 */
package com.weldaza.fma.views.viewmodels

import checkoutdata.CartResponse
import com.android.volley.VolleyError

sealed class CheckoutEvent {
    data class Failure(val response: CartResponse.Failure) : CheckoutEvent()

    data class Error(val error: VolleyError) : CheckoutEvent()

    data object Pending : CheckoutEvent()

    /** The site takes no credit card. */
    data object NoCreditCard : CheckoutEvent()

    /**
     * A plain class, so each Reset instance equals only itself.
     */
    class Reset : CheckoutEvent()
}
