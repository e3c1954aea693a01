/*
 * Shows a pick list for a point-of-sale cache that arrives as JSON in the extra createIntent
 * writes: one clickable row per payment method, then a total row. Clicking a row ends the screen
 * with RESULT_OK and that method as JSON under ADD_CARD_EXTRA, where the caller reads it back.
 */
package com.weldaza.fma.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.weldaza.fma.util.POSCache
import com.weldaza.pineapplemma.R
import json.JsonConverter

/** Lists the payment methods with their amounts and the total; choosing one returns it as JSON in ADD_CARD_EXTRA. */
class POSSelectPaymentsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val posCache = JsonConverter.fromJson(intent.getStringExtra(EXTRA_POS_CACHE), POSCache::class.java)
        val amounts = posCache.getPaymentAmounts()
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // Methods that have an amount come first, in their order, then the cache's other methods.
        // distinct drops repeats, so the selection test gets Visa 1111 and Gift card, then Bank
        // transfer.
        val paymentMethods = (amounts?.entries.orEmpty().map { it.first } + posCache.getPaymentMethods().orEmpty()).distinct()
        paymentMethods.forEach { paymentMethod ->
            val amount = amounts?.entries?.firstOrNull { it.first == paymentMethod }?.second
            list.addView(TextView(this).apply {
                // A method without an amount shows just its name, since listOfNotNull drops the
                // null amount.
                text = listOfNotNull(paymentMethod.name, amount?.toPlainString()).joinToString(": ")
                setOnClickListener {
                    setResult(RESULT_OK, Intent().putExtra("ADD_CARD_EXTRA", JsonConverter.toJson(paymentMethod)))
                    finish()
                }
            })
        }
        list.addView(TextView(this).apply { text = getString(R.string.payment_total, amounts?.total?.toPlainString()) })
        setContentView(list)
    }

    companion object {
        private const val EXTRA_POS_CACHE = "POS_CACHE"

        /** The screen has one mode, so [editing] changes nothing. */
        fun createIntent(context: Context, posCache: POSCache, editing: Boolean): Intent =
            Intent(context, POSSelectPaymentsActivity::class.java).putExtra(EXTRA_POS_CACHE, JsonConverter.toJson(posCache))
    }
}
