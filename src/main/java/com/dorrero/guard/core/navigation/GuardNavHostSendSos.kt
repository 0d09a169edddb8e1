/*
 * Sends an SOS for the signed-in user. It implements a no-argument suspend function type, so an
 * instance can be passed wherever such a function is expected.
 */
package com.dorrero.guard.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.MutableState
import com.dorrero.guard.core.auth.repository.BackendAuthRepository
import com.dorrero.guard.core.incident.model.IncidentSubmissionResult

internal class GuardNavHostSendSos(
    private val scope: AnimatedContentScope,
    private val authRepository: BackendAuthRepository,
    private val authState: MutableState<AuthNavigationState>
) : suspend () -> Result<IncidentSubmissionResult> {
    override suspend fun invoke(): Result<IncidentSubmissionResult> {
        // A null session throws inside runCatching, so the caller gets Result.failure instead of
        // an exception.
        return runCatching {
            authRepository.sendSos(
                authState.value.session ?: error("Authentication session unavailable.")
            )
        }
    }
}
