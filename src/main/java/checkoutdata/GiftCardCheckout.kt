/*
 * Asks to apply a gift card code to the site's cart.
 */
package checkoutdata

object GiftCardCheckout {
    data class Request(val siteId: Int, val userId: String?, val code: String?)
}
