/*
 * Looks up a payment method by id in the site's payment configuration, turning the callback answer
 * into the result of a suspend call.
 */
package com.weldaza.fma.feature.checkout

import checkoutdata.CheckoutResult
import checkoutdata.PaymentMethodSelection
import com.mindbodyonline.connect.utils.POSPaymentUtils
import com.weldaza.fma.feature.checkout.interfaces.CheckoutInteractor
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** Selects the method with the requested id from the site's payment configuration. */
class ConnectCheckoutInteractor : CheckoutInteractor {
    override suspend fun selectPaymentMethod(request: PaymentMethodSelection.Request): CheckoutResult {
        // A missing site id fails at once, without a network call.
        val siteId = request.siteId ?: return CheckoutResult.Failure
        return suspendCoroutine { continuation ->
            POSPaymentUtils.getPaymentConfiguration(
                siteId,
                { configuration ->
                    val method = configuration.paymentMethods.firstOrNull { it.id == request.id }
                    // An id absent from the configuration gives Failure, as does the error
                    // callback below; each path resumes exactly once.
                    continuation.resume(method?.let { CheckoutResult.Success(it) } ?: CheckoutResult.Failure)
                },
                { continuation.resume(CheckoutResult.Failure) }
            )
        }
    }
}
