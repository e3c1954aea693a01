// Stand-in for the sales API's model of a saved card; not the API itself.
package com.mindbodyonline.android.api.sales.model.payments

class BillingInfoItem(val id: Int, val uniqueIdentifier: String)
