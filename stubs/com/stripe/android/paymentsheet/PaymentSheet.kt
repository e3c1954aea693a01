// Stand-in for the payment library's payment sheet, a billing service that is not rebuilt here: it
// takes no payment and answers unpaid (the failed result) unless a test's own call sets its answer.
package com.stripe.android.paymentsheet

import android.app.Activity

class PaymentSheet(activity: Activity, private val callback: (y_2) -> Unit) {
    /**
     * Answers before returning, unlike the library, which answers once the sheet closes.
     */
    fun presentWithPaymentIntent(clientSecret: String) = callback(answer)

    companion object {
        /** What every sheet answers; only a test sets it. */
        var answer: y_2 = y_2.c_2
    }
}
