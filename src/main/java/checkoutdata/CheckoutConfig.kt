/*
 * Gathers what creating a checkout cart needs: site, user, the catalog item or package to buy, and
 * an optional credit card method.
 */
package checkoutdata

import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import com.mindbodyonline.android.api.sales.model.pos.catalog.CatalogItem
import com.mindbodyonline.android.api.sales.model.pos.packages.CatalogPackage

object CheckoutConfig {
    data class Request(
        val siteId: Int,
        val userId: String?,
        val catalogItem: CatalogItem?,
        val catalogPackage: CatalogPackage?,
        val creditCardMethod: PaymentMethod?,
    )
}
