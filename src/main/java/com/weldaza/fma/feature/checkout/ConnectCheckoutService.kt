/*
 * Sends each cart operation to the sales server through ask, which marks cartAndStatus as loading
 * and then publishes the mapped answer with loading cleared. Each answer replaces the stored cart
 * whose id and total later calls use, so initialize must answer first; before that, the other
 * calls send a null cart id.
 */
package com.weldaza.fma.feature.checkout

import androidx.lifecycle.MutableLiveData
import api.ApiClient
import checkoutdata.CartResponse
import checkoutdata.CheckoutConfig
import checkoutdata.GiftCardCheckout
import checkoutdata.SingleCheckout
import checkoutdata.SplitCheckout
import com.android.volley.Response
import com.mindbodyonline.android.api.sales.model.pos.cart.Cart
import com.weldaza.fma.feature.checkout.interfaces.CheckoutService
import java.math.BigDecimal

/** The CONNECT checkout service: the cart lives on the sales server, and this keeps its last answer. */
class ConnectCheckoutService : CheckoutService {
    override val cartAndStatus = MutableLiveData<Pair<CartResponse?, Boolean>>()
    override val serviceType = CartServiceType.CONNECT

    private val server get() = ApiClient.getInstance()
    private var cart: Cart? = null

    override fun initialize(request: CheckoutConfig.Request) = ask { listener, errorListener ->
        val catalogId = request.catalogItem?.id ?: request.catalogPackage?.id
        server.createCart(request.siteId, catalogId, request.creditCardMethod, listener, errorListener)
    }

    override fun checkout(request: SingleCheckout.Request) = ask { listener, errorListener ->
        val amounts = mapOf(request.paymentMethod to (cart?.totals?.total ?: BigDecimal.ZERO))
        server.checkout(request.siteId, cart?.id, amounts, listener, errorListener)
    }

    override fun checkoutSplit(request: SplitCheckout.Request) = ask { listener, errorListener ->
        server.checkout(request.siteId, cart?.id, request.paymentAmounts, listener, errorListener)
    }

    override fun applyGiftCard(request: GiftCardCheckout.Request) = ask { listener, errorListener ->
        server.applyGiftCard(request.siteId, cart?.id, request.code, listener, errorListener)
    }

    override fun addPaymentMethod(request: SingleCheckout.Request) = ask { listener, errorListener ->
        server.addPayment(request.siteId, cart?.id, request.paymentMethod, listener, errorListener)
    }

    private fun ask(call: (Response.Listener<Cart>, Response.ErrorListener) -> Unit) {
        // Keeps the previous answer visible while loading; setting value directly requires the
        // main thread.
        cartAndStatus.value = cartAndStatus.value?.first to true
        call({ answer ->
            cart = answer
            // PENDING and DECLINED map to their own states, and every other status counts as
            // Success; an error keeps the stored cart and publishes Error.
            cartAndStatus.value = when (answer.status) {
                Cart.Status.PENDING -> CartResponse.Pending
                Cart.Status.DECLINED -> CartResponse.Failure(answer)
                else -> CartResponse.Success(answer)
            } to false
        }, { error -> cartAndStatus.value = CartResponse.Error(error) to false })
    }
}
