package com.weldaza.fma.util

import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import java.math.BigDecimal

/** What each payment method pays of [total], in the order added. */
class PaymentAmounts(val total: BigDecimal) {
    /**
     * A method added twice appears twice, and the entries are never summed against [total].
     */
    val entries = mutableListOf<Pair<PaymentMethod, BigDecimal>>()

    fun add(paymentMethod: PaymentMethod, amount: BigDecimal) {
        entries.add(paymentMethod to amount)
    }
}
