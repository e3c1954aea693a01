// Stand-in for the payment library's Google Pay launcher, a billing service that is not rebuilt
// here: it takes no payment and always answers with the unpaid result.
package com.stripe.android.googlepaylauncher

class GooglePayLauncher(private val callback: (d_2) -> Unit) {
    /** A launcher's result; this stand-in only gives the unpaid one. */
    class d_2

    /**
     * Answers before returning, unlike the library, which answers later.
     */
    fun presentForPaymentIntent(clientSecret: String) = callback(d_2())
}
