/*
 * Wraps the item or package a checkout is opened for. One sealed type gives both the header's
 * CheckoutDetails and the raw catalog object.
 */
package com.weldaza.fma.views.viewmodels

import com.mindbodyonline.android.api.sales.model.pos.catalog.CatalogItem
import com.mindbodyonline.android.api.sales.model.pos.packages.CatalogPackage

/** What a checkout is for: a catalog item or a package. */
sealed class CheckoutInitializerValues {
    abstract val details: CheckoutDetails

    abstract fun catalogObject(): Any

    class Item(private val item: CatalogItem) : CheckoutInitializerValues() {
        /**
         * Built once at construction from the item's name and price; isPackage is false here and
         * true in Package.
         */
        override val details = CheckoutDetails(name = item.name, price = item.price, isPackage = false)

        override fun catalogObject() = item
    }

    class Package(private val catalogPackage: CatalogPackage) : CheckoutInitializerValues() {
        override val details = CheckoutDetails(name = catalogPackage.name, price = catalogPackage.price, isPackage = true)

        override fun catalogObject() = catalogPackage
    }
}
