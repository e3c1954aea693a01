// Stand-in for the sales API's model of a catalog package; not the API itself.
package com.mindbodyonline.android.api.sales.model.pos.packages

import java.math.BigDecimal

class CatalogPackage(val id: Int, val name: String, val price: BigDecimal)
