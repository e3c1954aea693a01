// Stand-in for the sales API's model of a cart; not the API itself.
package com.mindbodyonline.android.api.sales.model.pos.cart

import com.mindbodyonline.android.api.sales.model.payments.CartPaymentItem
import java.math.BigDecimal

/** [paymentSheetKey] is the third-party payment key that the server gives a cart with a total. */
class Cart(
    val id: Int,
    val description: String,
    val totals: Totals,
    val payments: Array<CartPaymentItem>,
    val paymentSheetKey: String?,
    val status: Status,
) {
    class Totals(val subtotal: BigDecimal?, val fees: BigDecimal?, val total: BigDecimal?)

    enum class Status { OPEN, PENDING, COMPLETED, DECLINED }
}
