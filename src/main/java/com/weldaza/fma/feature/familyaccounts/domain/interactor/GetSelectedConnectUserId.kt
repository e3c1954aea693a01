package com.weldaza.fma.feature.familyaccounts.domain.interactor

import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GetSelectedConnectUserId(private val userViewModel: UserViewModel) {
    /** [id] is numeric text, or null while nobody is selected. */
    data class SelectedUserId(val id: String?)

    /**
     * The source is a StateFlow, so this emits the current selection at once, then each change.
     */
    operator fun invoke(): Flow<SelectedUserId> = userViewModel.selectedConnectUserId.map { SelectedUserId(it) }
}
