/*
 * The outcome of choosing a payment method: the method found, or failure.
 */
package checkoutdata

import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod

sealed class CheckoutResult {
    data class Success(val paymentMethod: PaymentMethod) : CheckoutResult()

    data object Failure : CheckoutResult()
}
