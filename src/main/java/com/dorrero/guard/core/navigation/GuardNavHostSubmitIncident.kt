/*
 * Submits an incident draft for the signed-in user. It implements a one-argument suspend function
 * type, so an instance can be passed wherever a suspend (IncidentDraft) -> Result callback is
 * expected.
 */
package com.dorrero.guard.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.MutableState
import com.dorrero.guard.core.auth.repository.BackendAuthRepository
import com.dorrero.guard.core.incident.model.IncidentDraft
import com.dorrero.guard.core.incident.model.IncidentSubmissionResult

internal class GuardNavHostSubmitIncident(
    private val scope: AnimatedContentScope,
    private val authRepository: BackendAuthRepository,
    private val authState: MutableState<AuthNavigationState>
) : suspend (IncidentDraft) -> Result<IncidentSubmissionResult> {
    override suspend fun invoke(draft: IncidentDraft): Result<IncidentSubmissionResult> {
        // The session is read at call time. If it is null, or the repository call throws, the
        // caller receives Result.failure carrying that exception.
        return runCatching {
            authRepository.submitIncident(
                authState.value.session ?: error("Authentication session unavailable."),
                draft
            )
        }
    }
}
