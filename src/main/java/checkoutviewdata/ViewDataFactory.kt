/*
 * Declares how one cart service turns checkout details and cart answers into screen states, with
 * serviceType naming the service it serves. The cart-based methods take any CartResponse, so each
 * implementation decides which kinds of response it accepts.
 */
package checkoutviewdata

import android.content.Context
import checkoutdata.CartResponse
import checkoutdata.CheckoutState
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.views.viewmodels.CheckoutDetails

/** Builds the checkout screen's states for one kind of cart service. */
interface ViewDataFactory {
    val serviceType: CartServiceType

    fun createViewData(details: CheckoutDetails, context: Context): CheckoutState.CheckoutViewData

    fun createCreditCard(source: PaymentSource): CheckoutState.CreditCard

    fun createSummary(cartResponse: CartResponse): CheckoutState.Summary

    fun createCartTotals(cartResponse: CartResponse): CheckoutState.CartTotals

    fun createFees(cartResponse: CartResponse): CheckoutState.Fees
}
