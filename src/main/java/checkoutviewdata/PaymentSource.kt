/*
 * Where a credit card entry comes from; its one case is a payment already on the cart.
 */
package checkoutviewdata

import com.mindbodyonline.android.api.sales.model.payments.CartPaymentItem

sealed class PaymentSource {
    data class CartPayment(val payment: CartPaymentItem) : PaymentSource()
}
