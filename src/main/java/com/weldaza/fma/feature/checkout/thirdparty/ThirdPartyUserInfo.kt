/*
 * Carries the user's email and jwt, either of which may be null.
 */
package com.weldaza.fma.feature.checkout.thirdparty

data class ThirdPartyUserInfo(val email: String?, val jwt: String?)
