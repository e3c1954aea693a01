/*
 * Turns checkout details and cart answers into formatted screen states for the CONNECT service.
 * Every amount goes through one currency formatter, built when the factory is created, so a later
 * locale change reaches only a newly created factory. The cart-based methods read the cart by
 * casting to Success, so passing Pending, Failure or Error throws ClassCastException.
 */
package checkoutviewdata

import android.content.Context
import checkoutdata.CartResponse
import checkoutdata.CheckoutState
import com.weldaza.fma.Application
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.model.LocationMBOSettings
import com.weldaza.fma.views.viewmodels.CheckoutDetails
import com.weldaza.pineapplemma.R
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale

/** The CONNECT factory: amounts are money in the chosen location's locale. Carts come as Success. */
class ConnectViewDataFactory : ViewDataFactory {
    override val serviceType = CartServiceType.CONNECT

    /**
     * A stored locale such as "en_US" becomes en-US and formats 12.5 as $12.50; with no stored
     * locale the device default applies.
     */
    private val money = NumberFormat.getCurrencyInstance(
        Application.instance().settings().location().locale?.let { LocationMBOSettings.getLocale(it) } ?: Locale.getDefault()
    )

    /**
     * A null amount prints as zero in the location's currency instead of failing.
     */
    private fun money(amount: BigDecimal?) = money.format(amount ?: BigDecimal.ZERO)

    private fun cart(cartResponse: CartResponse) = (cartResponse as CartResponse.Success).cart

    override fun createViewData(details: CheckoutDetails, context: Context) = CheckoutState.CheckoutViewData(
        title = details.name,
        subtitle = context.getString(if (details.isPackage) R.string.checkout_package else R.string.checkout_item),
        price = money(details.price),
        action = context.getString(R.string.checkout_pay),
    )

    /**
     * Selection is the payment's id, and text is the method name, a space, then the formatted
     * amount.
     */
    override fun createCreditCard(source: PaymentSource) = when (source) {
        is PaymentSource.CartPayment -> CheckoutState.CreditCard(
            selection = source.payment.id,
            text = "${source.payment.paymentMethod.name} ${money(source.payment.consumption.amount)}",
        )
    }

    override fun createSummary(cartResponse: CartResponse) = CheckoutState.Summary(
        selection = cart(cartResponse).id,
        text = cart(cartResponse).description,
    )

    override fun createCartTotals(cartResponse: CartResponse) = CheckoutState.CartTotals(
        subtotal = money(cart(cartResponse).totals.subtotal),
        total = money(cart(cartResponse).totals.total),
    )

    override fun createFees(cartResponse: CartResponse) = CheckoutState.Fees(text = money(cart(cartResponse).totals.fees))
}
