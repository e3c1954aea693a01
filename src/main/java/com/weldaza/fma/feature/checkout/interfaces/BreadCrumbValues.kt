/*
 * Logs each reported checkout status with the locale, the user and, for a Success cart, its total.
 */
package com.weldaza.fma.feature.checkout.interfaces

import android.util.Log
import checkoutdata.CartResponse
import checkoutstatus.CheckoutStatus
import java.util.Locale

/** Records each checkout status as a breadcrumb in Android's log. */
class BreadCrumbValues(private val locale: Locale?, private val userId: Int?) : CheckoutTracker {
    override fun showStatus(status: CheckoutStatus, cartResponse: CartResponse?) {
        // Any response other than Success leaves total null, and it is logged as null.
        val total = (cartResponse as? CartResponse.Success)?.cart?.totals?.total
        Log.i("Checkout", "status=$status locale=$locale user=$userId total=$total")
    }
}
