package com.weldaza.fma.feature.familyaccounts.presentation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The signed-in user and the selected family member, in memory. Sign-in itself is not part of
 * this app: [selectUser] is called in its place.
 */
class UserViewModel : ViewModel() {
    val userIdentityState = MutableLiveData<UserIdentityState?>()
    /**
     * Starts false, and is true only while an identity is selected.
     */
    val userSelected = MutableLiveData(false)
    /**
     * A StateFlow, so a new collector gets the current id at once.
     */
    val selectedConnectUserId = MutableStateFlow<String?>(null)
    var email: String? = null
        private set
    var jwt: String? = null
        private set

    /** [connectUserId] is numeric text; a null [identity] means no member is selected. */
    fun selectUser(email: String, jwt: String, identity: UserIdentityState?, connectUserId: String?) {
        this.email = email
        this.jwt = jwt
        // Set before [userSelected] and the identity, so observers of those can already read the
        // id.
        selectedConnectUserId.value = connectUserId
        userSelected.value = identity != null
        userIdentityState.value = identity
    }
}
