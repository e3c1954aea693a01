// Stand-in for the sales API's model of a payment method; not the API itself.
package com.mindbodyonline.android.api.sales.model.payments

import java.math.BigDecimal

/** [type] is "CreditCard", "GiftCard", "Account" or "Alternate"; [balance] is null where the method has no limit. */
data class PaymentMethod(
    var id: Int,
    val type: String,
    val name: String,
    var balance: BigDecimal? = null,
    val uniqueIdentifier: String? = null,
) {
    val isCreditCard get() = type == "CreditCard"
    val isGiftCard get() = type == "GiftCard"
    val isAccount get() = type == "Account"
    val isAlternatePayment get() = type == "Alternate"
}
