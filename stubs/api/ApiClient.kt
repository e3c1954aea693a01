// Stand-in for the sales API's client and the sales server behind it: an in-memory server that the
// start and the tests fill (sites' payment methods, saved cards, gift cards, catalog prices) and
// that works out carts, totals, payments and checkouts on that data. Not the real API.
package api

import com.android.volley.Response.ErrorListener
import com.android.volley.Response.Listener
import com.android.volley.VolleyError
import com.mindbodyonline.android.api.sales.model.payments.BillingInfoItem
import com.mindbodyonline.android.api.sales.model.payments.CartPaymentItem
import com.mindbodyonline.android.api.sales.model.payments.PaymentConfiguration
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import com.mindbodyonline.android.api.sales.model.pos.cart.Cart
import com.mindbodyonline.connect.utils.POSPaymentUtils
import java.math.BigDecimal

class ApiClient private constructor() {
    private class Site(val paymentMethods: List<PaymentMethod>, val fee: BigDecimal)
    private class Priced(val name: String, val price: BigDecimal)

    private val sites = mutableMapOf<Int, Site>()
    private val catalog = mutableMapOf<Int, Priced>()
    private val giftCards = mutableMapOf<String, PaymentMethod>()
    private var savedCards = arrayOf<BillingInfoItem>()
    private val carts = mutableMapOf<Int, Cart>()
    private var nextId = 1

    /** The site's payment methods for the signed-in user, an account with its balance among them. */
    fun putSite(siteId: Int, paymentMethods: List<PaymentMethod>, fee: BigDecimal = BigDecimal.ZERO) {
        sites[siteId] = Site(paymentMethods.map { it.copy() }, fee)
    }

    fun putCatalogPrice(catalogId: Int, name: String, price: BigDecimal) {
        catalog[catalogId] = Priced(name, price)
    }

    fun putGiftCard(code: String, balance: BigDecimal) {
        giftCards[code] = PaymentMethod(id = nextId++, type = "GiftCard", name = "Gift card", balance = balance, uniqueIdentifier = code)
    }

    fun putSavedCards(vararg savedCards: BillingInfoItem) {
        this.savedCards = arrayOf(*savedCards)
    }

    fun billingService() = BillingService()

    inner class BillingService {
        /** The signed-in user's saved cards. */
        fun getBillingInfo(listener: Listener<Array<BillingInfoItem>>, errorListener: ErrorListener) =
            listener.onResponse(savedCards.clone())
    }

    fun getPaymentConfiguration(siteId: Int, listener: Listener<PaymentConfiguration>, errorListener: ErrorListener) =
        answer(siteId, listener, errorListener) { site -> PaymentConfiguration(site.paymentMethods.mapTo(mutableListOf()) { it.copy() }) }

    fun createCart(siteId: Int, catalogId: Int?, paymentMethod: PaymentMethod?, listener: Listener<Cart>, errorListener: ErrorListener) =
        answer(siteId, listener, errorListener) { site ->
            val priced = catalogId?.let { catalog[it] } ?: throw VolleyError("Unknown catalog item $catalogId")
            val cart = Cart(nextId++, priced.name, Cart.Totals(priced.price, site.fee, priced.price + site.fee), emptyArray(), null, Cart.Status.OPEN)
            withPayments(site, cart, listOfNotNull(paymentMethod))
        }

    fun addPayment(siteId: Int, cartId: Int?, paymentMethod: PaymentMethod, listener: Listener<Cart>, errorListener: ErrorListener) =
        answer(siteId, listener, errorListener) { site -> withPayments(site, cart(cartId), methods(cartId) + paymentMethod) }

    fun applyGiftCard(siteId: Int, cartId: Int?, code: String?, listener: Listener<Cart>, errorListener: ErrorListener) =
        answer(siteId, listener, errorListener) { site ->
            withPayments(site, cart(cartId), methods(cartId) + (giftCards[code]?.copy() ?: throw VolleyError("Unknown gift card")))
        }

    /**
     * Declines the cart when a method is unknown, takes more than its balance, or the amounts don't
     * cover the total; an alternate payment leaves it pending its confirmation; else it completes.
     */
    fun checkout(siteId: Int, cartId: Int?, amounts: Map<PaymentMethod, BigDecimal>, listener: Listener<Cart>, errorListener: ErrorListener) =
        answer(siteId, listener, errorListener) { site ->
            val cart = cart(cartId)
            val records = amounts.map { (method, amount) -> record(site, method) to amount }
            val covered = records.all { (record, amount) -> record != null && amount <= (record.balance ?: amount) } &&
                amounts.values.fold(BigDecimal.ZERO, BigDecimal::add) >= cart.totals.total
            if (!covered) return@answer store(cart, cart.payments.toList(), Cart.Status.DECLINED)
            records.forEach { (record, amount) -> record!!.balance = record.balance?.minus(amount) }
            val payments = amounts.map { (method, amount) -> CartPaymentItem(nextId++, method, CartPaymentItem.Consumption(amount)) }
            store(cart, payments, if (amounts.keys.any { it.isAlternatePayment }) Cart.Status.PENDING else Cart.Status.COMPLETED)
        }

    private fun cart(cartId: Int?) = cartId?.let { carts[it] } ?: throw VolleyError("Unknown cart $cartId")

    private fun methods(cartId: Int?) = cart(cartId).payments.map { it.paymentMethod }

    /** The server's own record of a method, which holds its balance; null for a method it doesn't know. */
    private fun record(site: Site, paymentMethod: PaymentMethod) = if (paymentMethod.isGiftCard) {
        giftCards[paymentMethod.uniqueIdentifier]
    } else {
        site.paymentMethods.firstOrNull { it.id == paymentMethod.id }
            ?: paymentMethod.takeIf { savedCards.any { card -> card.id == it.id } }?.copy(balance = null)
    }

    /** Each payment consumes up to its balance of what is left, methods with a balance first; the payments keep their order. */
    private fun withPayments(site: Site, cart: Cart, paymentMethods: List<PaymentMethod>): Cart {
        var remaining = cart.totals.total ?: BigDecimal.ZERO
        val amounts = paymentMethods.sortedWith(POSPaymentUtils.Comparison.PRIORITY).associateWith { method ->
            val record = record(site, method) ?: throw VolleyError("Unknown payment method ${method.id}")
            remaining.min(record.balance ?: remaining).also { remaining -= it }
        }
        val payments = paymentMethods.map { CartPaymentItem(nextId++, it, CartPaymentItem.Consumption(amounts[it])) }
        return store(cart, payments, Cart.Status.OPEN)
    }

    private fun store(cart: Cart, payments: List<CartPaymentItem>, status: Cart.Status): Cart {
        val key = "pi_${cart.id}_secret".takeIf { (cart.totals.total ?: BigDecimal.ZERO) > BigDecimal.ZERO }
        return Cart(cart.id, cart.description, cart.totals, payments.toTypedArray(), key, status).also { carts[it.id] = it }
    }

    private fun <T> answer(siteId: Int, listener: Listener<T>, errorListener: ErrorListener, work: (Site) -> T) {
        val result = try {
            work(sites[siteId] ?: throw VolleyError("Unknown site $siteId"))
        } catch (error: VolleyError) {
            return errorListener.onErrorResponse(error)
        }
        listener.onResponse(result)
    }

    companion object {
        private val instance = ApiClient()

        fun getInstance() = instance
    }
}
