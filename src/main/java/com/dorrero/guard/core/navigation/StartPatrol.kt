/*
 * Starts a patrol for the current session and returns the workflow the repository gives back,
 * wrapped in a Result.
 */
package com.dorrero.guard.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.MutableState

import com.dorrero.guard.core.auth.repository.BackendAuthRepository
import com.dorrero.guard.core.patrol.model.PatrolWorkflow

internal suspend fun startPatrol(
    scope: AnimatedContentScope,
    repository: BackendAuthRepository,
    authState: MutableState<AuthNavigationState>,
): Result<PatrolWorkflow> {
    return runCatching {
        // The session is read when the function runs; if it is null, the exception becomes a
        // failed Result instead of being thrown.
        val session = authState.value.session
            ?: throw IllegalStateException("Authentication session unavailable.")
        repository.startPatrol(session)
    }
}
