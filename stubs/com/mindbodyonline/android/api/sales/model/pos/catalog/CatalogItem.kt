// Stand-in for the sales API's model of a catalog item; not the API itself.
package com.mindbodyonline.android.api.sales.model.pos.catalog

import java.math.BigDecimal

class CatalogItem(val id: Int, val name: String, val price: BigDecimal)
