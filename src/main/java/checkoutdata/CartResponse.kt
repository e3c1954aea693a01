package checkoutdata

import com.android.volley.VolleyError
import com.mindbodyonline.android.api.sales.model.pos.cart.Cart

/** What the checkout service answers about the cart. */
sealed class CartResponse {
    /**
     * The server holds the cart as pending, so no cart is carried.
     */
    data object Pending : CartResponse()

    /** The server declined [cart]'s payments. */
    data class Failure(val cart: Cart) : CartResponse()

    /**
     * A request that got no cart back; [error] may be null.
     */
    data class Error(val error: VolleyError?) : CartResponse()

    /**
     * Only loaded carts can be paid, and [Success] is the only kind.
     */
    sealed class Loaded : CartResponse()

    data class Success(val cart: Cart) : Loaded()
}
