/*
 * Reports one route checkpoint as complete for the current session and wraps the workflow the
 * repository returns in a Result.
 */
package com.dorrero.guard.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.MutableState

import com.dorrero.guard.core.auth.repository.BackendAuthRepository
import com.dorrero.guard.core.patrol.model.PatrolWorkflow
import com.dorrero.guard.core.patrol.model.RouteCheckpoint

internal suspend fun markCheckpointComplete(
    scope: AnimatedContentScope,
    repository: BackendAuthRepository,
    authState: MutableState<AuthNavigationState>,
    checkpoint: RouteCheckpoint,
): Result<PatrolWorkflow> {
    return runCatching {
        // Without a session the call fails before it reaches the repository; runCatching also
        // catches any exception the repository throws.
        val session = authState.value.session
            ?: throw IllegalStateException("Authentication session unavailable.")
        repository.markCheckpointComplete(session, checkpoint)
    }
}
