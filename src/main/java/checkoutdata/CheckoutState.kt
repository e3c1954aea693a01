package checkoutdata

import android.net.Uri

/** The checkout screen's states; amounts are text already formatted as money. */
sealed interface CheckoutState {
    /** The payment options whose support an alternate payment in the cart switches off. */
    sealed interface Base : CheckoutState

    /**
     * [selection] holds an id, and is null while none is chosen.
     */
    data class Summary(val selection: Int? = null, val text: String = "", val checked: Boolean = false, val supported: Boolean = true) : Base

    data class GiftCard(val selection: Int? = null, val text: String = "", val checked: Boolean = false, val supported: Boolean = true) : Base

    data class Account(val selection: Int? = null, val text: String = "", val checked: Boolean = false, val supported: Boolean = true) : Base

    /**
     * It has no [supported] flag, so an alternate payment never switches credit cards off.
     */
    data class CreditCard(val selection: Int? = null, val text: String = "") : CheckoutState

    data class CartTotals(val subtotal: String = "", val total: String = "") : CheckoutState

    data class Fees(val text: String = "") : CheckoutState

    data class UserProfile(val image: Uri? = null, val name: String? = null) : CheckoutState

    /**
     * Texts for the thing being bought: its name, whether it is an item or a package, its price
     * and the pay action.
     */
    data class CheckoutViewData(val title: String, val subtitle: String, val price: String, val action: String)
}
