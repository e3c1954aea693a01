package com.weldaza.fma.views.viewmodels

import java.math.BigDecimal

/** What the checkout header shows about the item or package. */
data class CheckoutDetails(val name: String, val price: BigDecimal, val isPackage: Boolean)
