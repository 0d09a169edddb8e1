/*
 * Loads the patrol workflow for the current session and returns it as a Result, so callers handle
 * failure without try/catch.
 */
package com.dorrero.guard.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.MutableState

import com.dorrero.guard.core.auth.repository.BackendAuthRepository
import com.dorrero.guard.core.patrol.model.PatrolWorkflow

internal suspend fun loadPatrolWorkflow(
    scope: AnimatedContentScope,
    repository: BackendAuthRepository,
    authState: MutableState<AuthNavigationState>,
): Result<PatrolWorkflow> {
    return runCatching {
        // A missing session gives a failed Result holding IllegalStateException, and the
        // repository is not called.
        val session = authState.value.session
            ?: throw IllegalStateException("Authentication session unavailable.")
        repository.loadPatrolWorkflow(session)
    }
}
