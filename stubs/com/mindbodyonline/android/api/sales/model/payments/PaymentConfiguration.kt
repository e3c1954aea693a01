// Stand-in for the sales API's model of a site's payment configuration; not the API itself.
package com.mindbodyonline.android.api.sales.model.payments

class PaymentConfiguration(val paymentMethods: MutableList<PaymentMethod>) {
    fun addPaymentMethod(paymentMethod: PaymentMethod) {
        paymentMethods.add(paymentMethod)
    }

    /** A method whose unique identifier matches a saved card takes that card's id. */
    fun assignBillingInfoItemIds(billingInfoItems: Array<BillingInfoItem>) {
        paymentMethods.forEach { method ->
            billingInfoItems.firstOrNull { it.uniqueIdentifier == method.uniqueIdentifier }?.let { method.id = it.id }
        }
    }
}
