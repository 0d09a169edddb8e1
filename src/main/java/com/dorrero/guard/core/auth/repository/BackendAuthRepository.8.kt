package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.auth.api.GuardBackendApi
import com.dorrero.guard.core.auth.model.AuthSession
import com.dorrero.guard.core.auth.model.AuthUserVisibleException
import com.dorrero.guard.core.auth.storage.SecureTokenStorage
import com.dorrero.guard.core.patrol.dto.CreateCheckpointExceptionRequestDto
import com.dorrero.guard.core.patrol.dto.PatrolRunDto
import com.dorrero.guard.core.patrol.model.PatrolWorkflow
import com.dorrero.guard.core.patrol.model.RouteCheckpoint

class BackendAuthRepository(
    private val api: GuardBackendApi,
    private val tokenStorage: SecureTokenStorage
): AuthRepository {
    override suspend fun submitCheckpointException(session: AuthSession, checkpoint: RouteCheckpoint, reason: String, note: String?): PatrolWorkflow {
        // A missing token is an internal state error, not a user-visible message.
        val tokens = tokenStorage.read() ?: throw IllegalStateException("Authentication session unavailable.")
        val active = loadPatrolWorkflow(session)
        // Exceptions are filed only against the active run, whose run number addresses the
        // request.
        val activeRun = active.activeRun ?: throw AuthUserVisibleException("Start the assigned patrol before submitting an exception.")
        val snapshot = currentLocationSnapshotOrNull()
        // Backend failures are mapped to user-safe workflow errors.
        runCatching {
            // Blank or whitespace-only notes are sent as null; with no location snapshot,
            // latitude, longitude and accuracy are all null.
            api.createCheckpointException(bearerHeader(tokens), activeRun.runNumber, CreateCheckpointExceptionRequestDto(
                routeCheckpointCode = checkpoint.routeCheckpointCode,
                checkpointCode = checkpoint.checkpointCode,
                reason = reason,
                notes = note?.trim()?.takeIf { it.isNotBlank() },
                latitude = snapshot?.latitude,
                longitude = snapshot?.longitude,
                accuracyMeters = snapshot?.accuracyMeters?.toDouble(),
            ))
        }.exceptionOrNull()?.let { throw it.toSafeGuardWorkflowFailure() }
        // Reloads after a successful submit so the caller gets the server's updated workflow, not
        // the pre-submit state.
        return loadPatrolWorkflow(session)
    }

    /**
     * Only the first page is requested, so at most 25 runs are returned.
     */
    private suspend fun loadGuardPatrolRuns(authorization: String, session: AuthSession, siteCode: String?, status: String?): List<PatrolRunDto> =
        api.listGuardPatrolRuns(authorization, session.employeeId, siteCode, status = status, page = 1, pageSize = 25).data.patrolRuns

    override suspend fun completePatrol(session: AuthSession): PatrolWorkflow {
        val tokens = tokenStorage.read() ?: throw IllegalStateException("Authentication session unavailable.")
        val workflow = loadPatrolWorkflow(session)
        val run = workflow.activeRun ?: throw AuthUserVisibleException("No active patrol run is available to complete.")
        runCatching {
            api.completePatrolRun(bearerHeader(tokens), run.runNumber, mapOf("notes" to "Completed from BravoOs Guard app."))
        }.exceptionOrNull()?.let { throw it.toSafeGuardWorkflowFailure() }
        return loadPatrolWorkflow(session)
    }

}
