/*
 * Performs a guard check-in through the repository with the last cached location and stores the
 * returned session in the shared navigation state.
 */
package com.dorrero.guard.core.navigation

import androidx.compose.runtime.MutableState
import com.dorrero.guard.core.auth.model.AuthSession
import com.dorrero.guard.core.auth.repository.BackendAuthRepository
import com.dorrero.guard.core.location.GuardLocationSnapshot

internal class CheckInRoutine(
    private val repository: BackendAuthRepository,
    private val cachedLocationSnapshot: MutableState<GuardLocationSnapshot?>,
    private val authState: MutableState<AuthNavigationState>,
) {
    suspend operator fun invoke(session: AuthSession): Result<AuthSession> {
        // A thrown checkIn error becomes a failed Result and skips the state write below.
        return runCatching {
            val snapshot = cachedLocationSnapshot.value
            val updated = repository.checkIn(session, snapshot)
            authState.value = authState.value.copy(session = updated)
            updated
        }
    }
}
