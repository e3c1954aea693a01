// Stand-in for the payment library's payment sheet result; not the library itself.
package com.stripe.android.paymentsheet

sealed class y_2 {
    object a_2 : y_2()
    object b : y_2()
    object c_2 : y_2()
}
