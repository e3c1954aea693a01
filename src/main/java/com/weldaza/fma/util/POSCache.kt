/*
 * Holds the payment configuration, method list and amount split for payment selection, each null
 * until set; once set, the list and amounts cannot go back to null.
 */
package com.weldaza.fma.util

import com.mindbodyonline.android.api.sales.model.payments.PaymentConfiguration
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod

/** What the payment selection screen shows; it travels in the screen's intent as JSON. */
class POSCache {
    private var paymentConfiguration: PaymentConfiguration? = null
    private var paymentMethods: ArrayList<PaymentMethod>? = null
    private var paymentAmounts: PaymentAmounts? = null

    fun getPaymentConfiguration() = paymentConfiguration

    fun setPaymentConfiguration(paymentConfiguration: PaymentConfiguration?) {
        this.paymentConfiguration = paymentConfiguration
    }

    /**
     * Returns the stored list itself, so changes made through it show up here.
     */
    fun getPaymentMethods() = paymentMethods

    fun setPaymentMethods(paymentMethods: ArrayList<PaymentMethod>) {
        this.paymentMethods = paymentMethods
    }

    fun getPaymentAmounts() = paymentAmounts

    fun setPaymentAmounts(paymentAmounts: PaymentAmounts) {
        this.paymentAmounts = paymentAmounts
    }
}
