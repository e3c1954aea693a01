// Stand-in for the sales library's payment utilities; not the library itself.
package com.mindbodyonline.connect.utils

import api.ApiClient
import com.android.volley.Response
import com.mindbodyonline.android.api.sales.model.payments.PaymentConfiguration
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod

object POSPaymentUtils {
    object Comparison {
        /** Methods with a balance come before those without, so that a split fills them first. */
        val PRIORITY: Comparator<PaymentMethod> = compareBy { it.balance == null }
    }

    fun getPaymentConfiguration(
        siteId: Int,
        listener: Response.Listener<PaymentConfiguration>,
        errorListener: Response.ErrorListener,
    ) = ApiClient.getInstance().getPaymentConfiguration(siteId, listener, errorListener)

    fun findPaymentMethod(
        paymentMethods: List<PaymentMethod>?,
        paymentConfiguration: PaymentConfiguration?,
        uniqueIdentifier: String,
    ): PaymentMethod? = (paymentMethods.orEmpty() + paymentConfiguration?.paymentMethods.orEmpty())
        .firstOrNull { it.uniqueIdentifier == uniqueIdentifier }
}
