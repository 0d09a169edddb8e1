package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.auth.api.GuardBackendApi
import com.dorrero.guard.core.auth.dto.LocationPingRequestDto
import com.dorrero.guard.core.auth.model.AuthSession
import com.dorrero.guard.core.auth.model.AuthUserVisibleException
import com.dorrero.guard.core.auth.storage.SecureTokenStorage
import com.dorrero.guard.core.geofence.GeofenceValidationResult
import com.dorrero.guard.core.geofence.GuardGeofenceValidator
import com.dorrero.guard.core.incident.dto.CreateIncidentRequestDto
import com.dorrero.guard.core.incident.dto.GeofenceAlertRequestDto
import com.dorrero.guard.core.incident.dto.SendSosRequestDto
import com.dorrero.guard.core.incident.model.IncidentDraft
import com.dorrero.guard.core.incident.model.IncidentSubmissionResult
import com.dorrero.guard.core.location.GuardLocationSnapshot
import java.time.Instant

/**
 * Every call reads tokens from storage and sends a bearer header. Incident calls rethrow mapped
 * failures, while location reports swallow them.
 */
class BackendAuthRepository(
    private val api: GuardBackendApi,
    private val tokenStorage: SecureTokenStorage,
) : AuthRepository {

    override suspend fun submitIncident(
        session: AuthSession,
        draft: IncidentDraft,
    ): IncidentSubmissionResult {
        // A missing token fails with IllegalStateException before the site check, which raises the
        // user-visible error.
        val tokens = tokenStorage.read() ?: error("Authentication session unavailable.")
        val assignedSite = session.assignedSite
            ?: throw AuthUserVisibleException("No assigned site was found. Please contact your supervisor.")
        // One timestamp fills both incidentAt and clientCreatedAt, so the two values always match.
        val occurredAt = Instant.now().toString()
        // With no snapshot, latitude and longitude are sent as null.
        val locationSnapshot = currentLocationSnapshotOrNull()
        val incident = runCatching {
            api.createIncident(
                authorization = tokens.bearerHeader(),
                request = CreateIncidentRequestDto(
                    employeeId = session.employeeId,
                    siteCode = assignedSite.siteCode,
                    shiftCode = session.currentShift?.shiftCode,
                    incidentType = draft.incidentType,
                    severity = draft.severity,
                    incidentAt = occurredAt,
                    clientCreatedAt = occurredAt,
                    title = draft.title,
                    description = draft.description,
                    latitude = locationSnapshot?.latitude,
                    longitude = locationSnapshot?.longitude,
                    locationText = "Submitted from Acme Guard app.",
                    patrolRunNumber = draft.patrolRunNumber,
                    patrolRouteCheckpointCode = draft.patrolRouteCheckpointCode,
                ),
            ).data.incident
        }.getOrElse { throw it.toSafeIncidentFailure() }

        return incident.toSubmissionResult()
    }

    override suspend fun sendSos(session: AuthSession): IncidentSubmissionResult {
        // SOS has no assigned-site check and still sends when no location is available.
        val tokens = tokenStorage.read() ?: error("Authentication session unavailable.")
        val locationSnapshot = currentLocationSnapshotOrNull()
        val incident = runCatching {
            api.sendSos(
                authorization = tokens.bearerHeader(),
                request = SendSosRequestDto(
                    locationText = null,
                    latitude = locationSnapshot?.latitude,
                    longitude = locationSnapshot?.longitude,
                ),
            ).data.incident
        }.getOrElse { throw it.toSafeIncidentFailure() }

        return incident.toSubmissionResult()
    }

    override suspend fun reportGeofenceState(
        session: AuthSession,
        locationSnapshot: GuardLocationSnapshot,
    ) {
        val tokens = tokenStorage.read() ?: error("Authentication session unavailable.")
        // Only checked-in guards report. Tokens are read first, so a missing session still throws
        // here even when the guard is not checked in.
        if (!session.attendance.isCheckedInStatus()) return

        val validation = GuardGeofenceValidator.validate(
            location = locationSnapshot,
            site = session.assignedSite,
        )
        val isInsideRadius = validation is GeofenceValidationResult.InsideRadius
        val isOutsideRadius = validation is GeofenceValidationResult.OutsideRadius
        // Any validation result other than inside or outside the radius sends no report.
        if (!isInsideRadius && !isOutsideRadius) return

        // Reporting is best-effort; failures are ignored.
        runCatching {
            api.reportGeofenceAlert(
                authorization = tokens.bearerHeader(),
                request = GeofenceAlertRequestDto(
                    isInsideRadius = isInsideRadius,
                    latitude = locationSnapshot.latitude,
                    longitude = locationSnapshot.longitude,
                    distanceMeters = validation.distanceMeters,
                    radiusMeters = validation.radiusMeters,
                    capturedAt = Instant.ofEpochMilli(locationSnapshot.capturedAtMillis).toString(),
                ),
            )
        }
    }

    override suspend fun reportPatrolLocation(
        session: AuthSession,
        locationSnapshot: GuardLocationSnapshot,
    ) {
        val tokens = tokenStorage.read() ?: error("Authentication session unavailable.")
        if (!session.attendance.isCheckedInStatus()) return

        // Fixes without usable accuracy are dropped silently.
        val accuracy = locationSnapshot.hasUsableAccuracy
        if (!accuracy) return

        // Reporting is best-effort; failures are ignored.
        runCatching {
            api.recordLocationPing(
                authorization = tokens.bearerHeader(),
                request = LocationPingRequestDto(
                    latitude = locationSnapshot.latitude,
                    longitude = locationSnapshot.longitude,
                    accuracyMeters = locationSnapshot.accuracyMeters?.toDouble() ?: 100.0,
                    capturedAt = Instant.ofEpochMilli(locationSnapshot.capturedAtMillis).toString(),
                ),
            )
        }
    }

}
