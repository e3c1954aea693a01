/*
 * A user's identity id, image URL and name, each of which may be null.
 */
package com.weldaza.fma.feature.familyaccounts.presentation

data class UserIdentityState(val identityUserId: IdentityUserId?, val imageUrl: String?, val name: String?) {
    data class IdentityUserId(val value: String)
}
