// Stand-in for the sales API's model of a payment on a cart; not the API itself.
package com.mindbodyonline.android.api.sales.model.payments

import java.math.BigDecimal

class CartPaymentItem(val id: Int, val paymentMethod: PaymentMethod, val consumption: Consumption) {
    /** What the payment takes of the cart's total. */
    class Consumption(val amount: BigDecimal?)
}
