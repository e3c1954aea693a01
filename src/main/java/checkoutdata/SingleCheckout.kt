/*
 * Asks to pay with, or add, a single payment method on the cart.
 */
package checkoutdata

import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod

object SingleCheckout {
    data class Request(val siteId: Int, val userId: String?, val paymentMethod: PaymentMethod)
}
