/*
 * Receives each checkout status together with the latest cart response.
 */
package com.weldaza.fma.feature.checkout.interfaces

import checkoutdata.CartResponse
import checkoutstatus.CheckoutStatus

interface CheckoutTracker {
    fun showStatus(status: CheckoutStatus, cartResponse: CartResponse?)
}
