/*
 * Names a payment method by id; a null siteId makes selection fail.
 */
package checkoutdata

object PaymentMethodSelection {
    data class Request(val id: Int, val siteId: Int?)
}
