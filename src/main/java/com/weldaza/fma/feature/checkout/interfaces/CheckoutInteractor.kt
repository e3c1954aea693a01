/*
 * Selects a payment method for checkout as a suspend call.
 */
package com.weldaza.fma.feature.checkout.interfaces

import checkoutdata.CheckoutResult
import checkoutdata.PaymentMethodSelection

interface CheckoutInteractor {
    suspend fun selectPaymentMethod(request: PaymentMethodSelection.Request): CheckoutResult
}
