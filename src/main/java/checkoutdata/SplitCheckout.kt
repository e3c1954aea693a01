/*
 * Asks to pay the cart with several methods, each for its given amount.
 */
package checkoutdata

import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import java.math.BigDecimal

object SplitCheckout {
    data class Request(val siteId: Int, val userId: String?, val paymentAmounts: Map<PaymentMethod, BigDecimal>)
}
