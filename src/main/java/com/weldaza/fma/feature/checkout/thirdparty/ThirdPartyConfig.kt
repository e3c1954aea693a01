package com.weldaza.fma.feature.checkout.thirdparty

/** A third-party payment for the site's cart; the payment-sheet [key] is its client secret. */
data class ThirdPartyConfig(
    val siteId: Int,
    val userId: String,
    val googlePay: Boolean,
    val key: String,
    val userInfo: ThirdPartyUserInfo,
) {
    /**
     * Another name for [key]; both always return the same string.
     */
    val clientSecret get() = key
}
