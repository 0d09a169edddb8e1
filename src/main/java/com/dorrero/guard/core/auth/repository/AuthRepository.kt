/*
 * Declares the data-access contract behind sign-in and the guard's on-shift work: login, session
 * restore and logout, password change, attendance check-in and check-out, patrol runs and
 * checkpoints, location reports, Dar reports, incidents and SOS. An AuthSession from login or
 * restoreSession is passed into most later calls, and checkIn, checkOut and changePassword hand
 * back an AuthSession for the caller to use next.
 */
package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.attendance.dto.AttendanceCalendarDayDto
import com.dorrero.guard.core.auth.model.AuthSession
import com.dorrero.guard.core.auth.model.AuthUserVisibleException
import com.dorrero.guard.core.dar.model.DarDraft
import com.dorrero.guard.core.dar.model.DarReport
import com.dorrero.guard.core.dar.model.DarWorkflow
import com.dorrero.guard.core.incident.model.GuardIncident
import com.dorrero.guard.core.incident.model.IncidentDraft
import com.dorrero.guard.core.incident.model.IncidentSubmissionResult
import com.dorrero.guard.core.location.GuardLocationSnapshot
import com.dorrero.guard.core.patrol.model.PatrolWorkflow
import com.dorrero.guard.core.patrol.model.RouteCheckpoint

interface AuthRepository {
    suspend fun login(username: String, password: String): AuthSession
    @Throws(AuthUserVisibleException::class)
    suspend fun changePassword(currentPassword: String, newPassword: String): AuthSession
    /**
     * The result is nullable, so callers must handle the case where no session comes back.
     */
    suspend fun restoreSession(): AuthSession?
    suspend fun logout()
    /**
     * The default null location applies to calls made through the interface, and overriding
     * implementations cannot restate a default value.
     */
    @Throws(AuthUserVisibleException::class)
    suspend fun checkIn(session: AuthSession, locationSnapshot: GuardLocationSnapshot? = null): AuthSession
    @Throws(AuthUserVisibleException::class)
    suspend fun checkOut(session: AuthSession, locationSnapshot: GuardLocationSnapshot? = null): AuthSession
    @Throws(AuthUserVisibleException::class)
    suspend fun loadPatrolWorkflow(session: AuthSession): PatrolWorkflow
    @Throws(AuthUserVisibleException::class)
    suspend fun startPatrol(session: AuthSession): PatrolWorkflow
    /**
     * Returns nothing, so a caller gets no updated workflow back from a location report.
     */
    suspend fun reportPatrolLocation(session: AuthSession, locationSnapshot: GuardLocationSnapshot)
    suspend fun reportGeofenceState(session: AuthSession, locationSnapshot: GuardLocationSnapshot)
    @Throws(AuthUserVisibleException::class)
    suspend fun markCheckpointComplete(session: AuthSession, checkpoint: RouteCheckpoint): PatrolWorkflow
    @Throws(AuthUserVisibleException::class)
    suspend fun completePatrol(session: AuthSession): PatrolWorkflow
    @Throws(AuthUserVisibleException::class)
    suspend fun submitCheckpointException(session: AuthSession, checkpoint: RouteCheckpoint, reason: String, note: String?): PatrolWorkflow
    /**
     * Takes no session, and its date range is passed as plain strings whose format the
     * implementation decides.
     */
    suspend fun loadAttendanceCalendar(startDate: String, endDate: String): List<AttendanceCalendarDayDto>
    suspend fun loadDarWorkflow(session: AuthSession): DarWorkflow
    @Throws(AuthUserVisibleException::class)
    suspend fun createDarDraft(session: AuthSession, draft: DarDraft): DarReport
    @Throws(AuthUserVisibleException::class)
    suspend fun submitDar(session: AuthSession, draft: DarDraft, currentDarNumber: String?): DarReport
    @Throws(AuthUserVisibleException::class)
    suspend fun submitIncident(session: AuthSession, draft: IncidentDraft): IncidentSubmissionResult
    suspend fun listGuardIncidents(session: AuthSession): List<GuardIncident>
    suspend fun sendSos(session: AuthSession): IncidentSubmissionResult
}
