package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.auth.api.GuardBackendApi
import com.dorrero.guard.core.auth.model.AuthSession
import com.dorrero.guard.core.auth.model.AuthUserVisibleException
import com.dorrero.guard.core.auth.storage.SecureTokenStorage
import com.dorrero.guard.core.patrol.dto.CreateCheckpointScanRequestDto
import com.dorrero.guard.core.patrol.model.PatrolWorkflow
import com.dorrero.guard.core.patrol.model.RouteCheckpoint
import java.time.Instant

class BackendAuthRepository(
    private val api: GuardBackendApi,
    private val tokenStorage: SecureTokenStorage,
) : AuthRepository {

    override suspend fun startPatrol(session: AuthSession): PatrolWorkflow {
        // Missing tokens fail here with IllegalStateException, not the user-visible exception,
        // before any network call is made.
        val tokens = tokenStorage.read() ?: error("Authentication session unavailable.")
        val workflow = loadPatrolWorkflow(session)
        val assignedRun = workflow.assignedRun
            ?: throw AuthUserVisibleException("No assigned patrol is available to start.")

        // Backend failures are mapped to a user-safe workflow error.
        runCatching {
            api.startAssignedPatrolRun(
                authorization = bearerHeader(tokens),
                id = assignedRun.runNumber,
                body = mapOf("notes" to "Started from BravoOs Guard app."),
            )
        }.exceptionOrNull()?.let { throw it.toSafeGuardWorkflowFailure() }
        // The workflow is fetched again so the returned state reflects the started run rather than
        // the copy loaded before it.
        return loadPatrolWorkflow(session)
    }

    override suspend fun markCheckpointComplete(
        session: AuthSession,
        checkpoint: RouteCheckpoint,
    ): PatrolWorkflow {
        val tokens = tokenStorage.read() ?: error("Authentication session unavailable.")
        val workflow = loadPatrolWorkflow(session)
        // Scans need a run that has already been started; an assigned but unstarted run is
        // rejected here.
        val run = workflow.activeRun
            ?: throw AuthUserVisibleException("Start the assigned patrol before marking checkpoints.")
        val location = currentPatrolLocationSnapshot()

        // Backend failures are mapped to a user-safe workflow error.
        runCatching {
            // The checkpoint code is sent as the NFC tag UID, and Instant.toString gives the scan
            // time as ISO-8601 UTC text from the device clock.
            api.createCheckpointScan(
                authorization = bearerHeader(tokens),
                id = run.runNumber,
                request = CreateCheckpointScanRequestDto(
                    nfcTagUid = checkpoint.checkpointCode,
                    scannedAt = Instant.now().toString(),
                    locationLatitude = location.latitude,
                    locationLongitude = location.longitude,
                    locationAccuracyMeters = location.accuracyMeters?.toDouble(),
                    notes = "Checkpoint completed from BravoOs Guard app.",
                ),
            )
        }.exceptionOrNull()?.let { throw it.toSafeGuardWorkflowFailure() }
        // Reloaded after the scan so the caller sees the server's view of checkpoint progress.
        return loadPatrolWorkflow(session)
    }

}
