/*
 * Drives payment steps from the shared CheckoutService's last answer and the stored site id. Each
 * action returns quietly when the site id or the cart data it needs is missing.
 */
package com.weldaza.fma.feature.checkout.interfaces

import checkoutdata.CartResponse
import checkoutdata.SingleCheckout
import com.mindbodyonline.connect.utils.POSPaymentUtils
import com.weldaza.fma.Application
import org.koin.java.KoinJavaComponent

class DefaultCheckoutActivityEffectsHandler : CheckoutActivityEffectsHandler {
    private val checkoutService: CheckoutService by KoinJavaComponent.inject(CheckoutService::class.java)
    /**
     * Read from settings on every use, so a changed location applies at once.
     */
    private val siteId get() = Application.instance().settings().location().siteId?.toInt()

    /**
     * True only for a loaded cart with no call in flight; no answer yet gives false.
     */
    override fun canProcessPayment() = checkoutService.cartAndStatus.value
        ?.let { (cart, loading) -> cart is CartResponse.Loaded && !loading } == true

    /** Completes the cart's order with its first payment method. */
    override fun processPayment(cart: CartResponse.Loaded, userId: String?) {
        val siteId = siteId ?: return
        val method = (cart as? CartResponse.Success)?.cart?.payments?.firstOrNull()?.paymentMethod ?: return
        checkoutService.checkout(SingleCheckout.Request(siteId = siteId, userId = userId, paymentMethod = method))
    }

    /** Puts the site's account payment method on the cart. */
    override fun onAccountSelected(userId: String?) {
        val siteId = siteId ?: return
        // A configuration error, or a configuration with no account method, leaves the cart
        // unchanged.
        POSPaymentUtils.getPaymentConfiguration(siteId, { configuration ->
            configuration.paymentMethods.firstOrNull { it.isAccount }?.let {
                checkoutService.addPaymentMethod(SingleCheckout.Request(siteId = siteId, userId = userId, paymentMethod = it))
            }
        }, {})
    }

    /**
     * Null unless the last answer is Success.
     */
    override fun getThirdPartyKey() =
        (checkoutService.cartAndStatus.value?.first as? CartResponse.Success)?.cart?.paymentSheetKey
}
