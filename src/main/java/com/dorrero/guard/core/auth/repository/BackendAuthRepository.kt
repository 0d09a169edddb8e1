/*
 * Implements the guard app's auth repository against the backend API, keeping the access and
 * refresh token pair in secure storage as the state that every call shares. Login or restore saves
 * or reads those tokens, and every later call reads them again to build its bearer header; a call
 * made with no stored tokens fails. Session restore tries the stored tokens first, refreshes them
 * under a mutex after a 401, and reduces each outcome to a SessionRestoreResult. Attendance,
 * incident, daily activity report and patrol calls first check the session, site, shift and
 * location they need. Backend failures become user-visible exceptions, while push registration and
 * location reporting ignore their own failures. Patrol writes reload the whole workflow before and
 * after the request.
 */
package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.attendance.dto.AttendanceCalendarDayDto
import com.dorrero.guard.core.attendance.dto.AttendanceDto
import com.dorrero.guard.core.attendance.dto.CheckInRequestDto
import com.dorrero.guard.core.attendance.dto.CheckOutRequestDto
import com.dorrero.guard.core.auth.api.GuardBackendApi
import com.dorrero.guard.core.auth.dto.BootstrapAttendanceDto
import com.dorrero.guard.core.auth.dto.BootstrapBrandingDto
import com.dorrero.guard.core.auth.dto.BootstrapDto
import com.dorrero.guard.core.auth.dto.ChangePasswordRequestDto
import com.dorrero.guard.core.auth.dto.LocationPingRequestDto
import com.dorrero.guard.core.auth.dto.LoginRequestDto
import com.dorrero.guard.core.auth.dto.LoginUserDto
import com.dorrero.guard.core.auth.dto.RefreshRequestDto
import com.dorrero.guard.core.auth.model.AuthSession
import com.dorrero.guard.core.auth.model.AuthTokens
import com.dorrero.guard.core.auth.model.AuthUserMessages
import com.dorrero.guard.core.auth.model.AuthUserVisibleException
import com.dorrero.guard.core.auth.model.EnabledGuardModules
import com.dorrero.guard.core.auth.model.GuardAppPolicy
import com.dorrero.guard.core.auth.model.GuardAttendanceContext
import com.dorrero.guard.core.auth.model.GuardShiftContext
import com.dorrero.guard.core.auth.model.GuardSiteContext
import com.dorrero.guard.core.auth.storage.SecureTokenStorage
import com.dorrero.guard.core.branding.TenantBranding
import com.dorrero.guard.core.dar.dto.CreateDarEntryRequestDto
import com.dorrero.guard.core.dar.dto.CreateDarRequestDto
import com.dorrero.guard.core.dar.dto.DarReportDto
import com.dorrero.guard.core.dar.dto.UpdateDarRequestDto
import com.dorrero.guard.core.dar.model.DarDraft
import com.dorrero.guard.core.dar.model.DarReport
import com.dorrero.guard.core.dar.model.DarReportContent
import com.dorrero.guard.core.dar.model.DarWorkflow
import com.dorrero.guard.core.geofence.GeofenceValidationResult
import com.dorrero.guard.core.geofence.GuardGeofenceValidator
import com.dorrero.guard.core.incident.dto.CreateIncidentRequestDto
import com.dorrero.guard.core.incident.dto.GeofenceAlertRequestDto
import com.dorrero.guard.core.incident.dto.IncidentDto
import com.dorrero.guard.core.incident.dto.SendSosRequestDto
import com.dorrero.guard.core.incident.model.GuardIncident
import com.dorrero.guard.core.incident.model.IncidentDraft
import com.dorrero.guard.core.incident.model.IncidentSubmissionResult
import com.dorrero.guard.core.location.GuardLocationProvider
import com.dorrero.guard.core.location.GuardLocationSnapshot
import com.dorrero.guard.core.location.LocationDisabledException
import com.dorrero.guard.core.location.LocationPermissionRequiredException
import com.dorrero.guard.core.model.AttendanceCode
import com.dorrero.guard.core.model.EmployeeId
import com.dorrero.guard.core.model.ShiftCode
import com.dorrero.guard.core.model.SiteCode
import com.dorrero.guard.core.navigation.SessionRestoreResult
import com.dorrero.guard.core.notifications.GuardPushTokenRegistrarPort
import com.dorrero.guard.core.patrol.dto.CreateCheckpointExceptionRequestDto
import com.dorrero.guard.core.patrol.dto.CreateCheckpointScanRequestDto
import com.dorrero.guard.core.patrol.dto.PatrolCheckpointExceptionDto
import com.dorrero.guard.core.patrol.dto.PatrolLiveCheckpointDto
import com.dorrero.guard.core.patrol.dto.PatrolRouteDto
import com.dorrero.guard.core.patrol.dto.PatrolRunDto
import com.dorrero.guard.core.patrol.dto.RouteCheckpointDto
import com.dorrero.guard.core.patrol.model.PatrolCheckpointException
import com.dorrero.guard.core.patrol.model.PatrolRoute
import com.dorrero.guard.core.patrol.model.PatrolRun
import com.dorrero.guard.core.patrol.model.PatrolWorkflow
import com.dorrero.guard.core.patrol.model.RouteCheckpoint
import java.io.IOException
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

/**
 * Both optional collaborators may be null. Without a location provider, check-in and check-out
 * fail with LocationPermissionDenied, checkpoint scans fail with
 * PatrolLocationVerificationUnavailable, and incidents, SOS and checkpoint exceptions are sent
 * without coordinates. Without a push registrar, registering and unregistering do nothing.
 */
class BackendAuthRepository(
    private val api: GuardBackendApi,
    private val tokenStorage: SecureTokenStorage,
    private val locationProvider: GuardLocationProvider? = null,
    private val pushTokenRegistrar: GuardPushTokenRegistrarPort? = null
) : AuthRepository {
    /**
     * Serialises token refreshes, so callers that hit a 401 with the same stale tokens at the same
     * moment make one refresh call between them. The later callers reuse the tokens that the first
     * one saved.
     */
    private val refreshMutex = Mutex()

    override suspend fun login(
        username: String,
        password: String
    ): AuthSession {
        // The employee id is trimmed and upper-cased before it is sent, so " ab12 " goes out as
        // "AB12". The password is sent exactly as typed. Any failure from the login call is
        // replaced by the result of toSafeLoginFailure.
        val loginData = try {
            api.login(
                LoginRequestDto(
                    employeeId = username.trim().uppercase(),
                    password = password
                )
            ).data
        } catch (error: Throwable) {
            throw error.toSafeLoginFailure()
        }
        val tokens = AuthTokens(
            accessToken = loginData.accessToken,
            refreshToken = loginData.refreshToken
        )
        // Tokens are saved before the reset check and before bootstrap, because changePassword
        // reads them back from storage for a user who must reset their password first.
        tokenStorage.save(tokens)
        // A user who must reset gets the limited session built from the login payload, and no push
        // registration happens.
        if (loginData.user.passwordResetRequired) {
            // No bootstrap until the new password is set.
            return loginData.user.toPasswordResetRequiredSession()
        }
        // Push registration runs before bootstrap and swallows its own failures, so it cannot make
        // login fail.
        registerPushTokenIfAvailable(tokens)
        return try {
            api.bootstrap(bearerHeader(tokens)).data.bootstrap.toSession()
        } catch (error: Throwable) {
            // Tokens the backend will not accept again are dropped before failing.
            if (error.isUnrecoverableAuthFailure()) {
                // Only an HTTP 401 clears storage. After a network error or any other failure the
                // tokens are kept, so a later restore can try them again.
                tokenStorage.clear()
            }
            // The failure is rethrown after storage has been cleared or kept.
            throw error.toSafeBootstrapFailure()
        }
    }

    /**
     * Wraps restoreSessionResult for callers that only need a session. Every result other than
     * Restored becomes null, including expired sessions, network errors and forced updates.
     */
    override suspend fun restoreSession(): AuthSession? {
        return when (val result = restoreSessionResult()) {
            is SessionRestoreResult.Restored -> result.session
            else -> null
        }
    }

    @Throws(AuthUserVisibleException::class)
    override suspend fun changePassword(
        currentPassword: String,
        newPassword: String
    ): AuthSession {
        // Relies on the tokens that login saved. If storage is empty, the caller sees the
        // invalid-credentials message.
        val tokens = tokenStorage.read()
            ?: throw AuthUserVisibleException(AuthUserMessages.InvalidCredentials)
        try {
            // The response body is ignored; only success or failure matters here.
            api.changePassword(
                authorization = bearerHeader(tokens),
                request = ChangePasswordRequestDto(currentPassword, newPassword)
            )
        } catch (error: Throwable) {
            throw error.toSafeLoginFailure()
        }
        return try {
            // The same stored tokens are reused for bootstrap after the password change. They are
            // neither refreshed nor saved again, and a bootstrap failure does not clear storage,
            // unlike the same failure during login.
            api.bootstrap(bearerHeader(tokens)).data.bootstrap.toSession()
        } catch (error: Throwable) {
            throw error.toSafeBootstrapFailure()
        }
    }

    /**
     * Decides the restore result from the first attempt with the stored tokens. 401 goes to the
     * refresh path, 426 becomes ForceUpdateRequired and 403 becomes ModuleDisabled. Every other
     * failure, I/O or not, becomes NetworkUnavailable and keeps the tokens.
     */
    suspend fun restoreSessionResult(): SessionRestoreResult {
        val initialTokens = tokenStorage.read() ?: return SessionRestoreResult.NoStoredTokens
        return try {
            SessionRestoreResult.Restored(restoreSessionFromTokens(initialTokens))
        } catch (error: Throwable) {
            // Cancellation keeps propagating instead of turning into a restore result.
            if (error is CancellationException) throw error
            // Only this first 401 starts a refresh. The retry inside restoreAfterUnauthorized does
            // not refresh a second time.
            if (error is HttpException && error.code() == 401) {
                return restoreAfterUnauthorized(initialTokens)
            }
            if (error is HttpException && error.code() == 426) {
                SessionRestoreResult.ForceUpdateRequired
            } else if (error is HttpException && error.code() == 403) {
                SessionRestoreResult.ModuleDisabled
            } else if (error is IOException) {
                SessionRestoreResult.NetworkUnavailable
            } else {
                SessionRestoreResult.NetworkUnavailable
            }
        }
    }

    /**
     * Refreshes the tokens and restores once more. A missing or blank refresh token, or a second
     * 401, clears storage and reports SessionExpired. Codes 426 and 403 map as on the first
     * attempt, and anything else becomes NetworkUnavailable with the tokens kept.
     */
    private suspend fun restoreAfterUnauthorized(staleTokens: AuthTokens): SessionRestoreResult =
        runCatching {
            val refreshedTokens = refreshStoredTokens(staleTokens)
            restoreSessionFromTokens(refreshedTokens)
        }.fold(
            onSuccess = { SessionRestoreResult.Restored(it) },
            onFailure = { throwable ->
                when {
                    // runCatching also catches coroutine cancellation, so it is rethrown here
                    // rather than folded into a result.
                    throwable is CancellationException -> throw throwable
                    throwable is HttpException && throwable.code() == 426 -> SessionRestoreResult.ForceUpdateRequired
                    throwable is HttpException && throwable.code() == 403 -> SessionRestoreResult.ModuleDisabled
                    // Both cases clear storage, so the next restore sees NoStoredTokens instead of
                    // retrying tokens that have failed.
                    throwable is StoredRefreshTokenUnavailable ||
                        (throwable is HttpException && throwable.code() == 401) -> {
                            tokenStorage.clear()
                            SessionRestoreResult.SessionExpired
                        }
                    throwable is IOException -> SessionRestoreResult.NetworkUnavailable
                    else -> SessionRestoreResult.NetworkUnavailable
                }
            },
        )

    private suspend fun restoreSessionFromTokens(tokens: AuthTokens): AuthSession {
        // The profile call comes before bootstrap, so a user who must reset their password gets
        // the limited session and bootstrap is never called for them.
        val me = api.me(bearerHeader(tokens)).data
        if (me.user.passwordResetRequired) return me.user.toPasswordResetRequiredSession()
        val session = api.bootstrap(bearerHeader(tokens)).data.bootstrap.toSession()
        // Push registration runs only after bootstrap has succeeded.
        registerPushTokenIfAvailable(tokens)
        return session
    }

    private suspend fun refreshStoredTokens(staleTokens: AuthTokens): AuthTokens {
        // A blank refresh token is rejected before the lock is taken, so no refresh request is
        // sent with an empty value.
        val refreshToken = staleTokens.refreshToken?.takeIf { it.isNotBlank() }
            ?: throw StoredRefreshTokenUnavailable()
        return refreshMutex.withLock {
            // Storage is read again inside the lock. If logout cleared it in the meantime, the
            // refresh fails as unavailable.
            val current = tokenStorage.read() ?: throw StoredRefreshTokenUnavailable()
            // The stored tokens were already replaced by another refresh.
            if (current.accessToken != staleTokens.accessToken) return@withLock current
            // The request uses the refresh token taken from the stale tokens before the lock, not
            // the one in current storage.
            val refreshed = api.refresh(RefreshRequestDto(refreshToken)).data
            // The new pair is saved while the lock is still held, so the next waiter compares
            // against the new access token.
            AuthTokens(refreshed.accessToken, refreshed.refreshToken).also { tokenStorage.save(it) }
        }
    }

    /**
     * Checks run in this order: tokens, assigned site, current shift, location, geofence, and only
     * then the API call. Missing tokens raise IllegalStateException through error(), not a
     * user-visible message.
     */
    override suspend fun checkIn(
        session: AuthSession,
        locationSnapshot: GuardLocationSnapshot?
    ): AuthSession {
        val tokens = tokenStorage.read() ?: error("Authentication session unavailable.")
        val site = session.assignedSite
            ?: throw AuthUserVisibleException(AuthUserMessages.NoAssignedSite)
        val shift = session.currentShift
            ?: throw AuthUserVisibleException(AuthUserMessages.NoCurrentShift)
        val snapshot = currentAttendanceLocationSnapshot(locationSnapshot)
        // Only results whose allowsCheckIn flag is set go on to the API. The others are turned
        // into a message by toAttendanceFailureMessage.
        val geofenceResult = GuardGeofenceValidator.validate(snapshot, site)
        if (!geofenceResult.allowsCheckIn) {
            throw AuthUserVisibleException(geofenceResult.toAttendanceFailureMessage())
        }

        // The coordinates sent are the same snapshot that passed the geofence check.
        val attendance = try {
            // eventTimestamp is the device clock as an ISO-8601 UTC Instant string, not a server
            // time.
            api.checkIn(
                authorization = bearerHeader(tokens),
                request = CheckInRequestDto(
                    employeeId = session.employeeId.value,
                    shiftCode = shift.shiftCode.value,
                    siteCode = site.siteCode.value,
                    eventTimestamp = Instant.now().toString(),
                    latitude = snapshot.latitude,
                    longitude = snapshot.longitude,
                    accuracyMeters = snapshot.accuracyMeters?.toDouble()
                )
            ).data.attendance
        } catch (error: Throwable) {
            // On a conflict, fall back to a check-in the server may already hold.
            if (error is HttpException && error.code() == 409) {
                // On a 409 conflict, bootstrap is fetched. If it shows checked_in or on_break,
                // that session is returned as it stands, without refreshSessionWithAttendance;
                // otherwise the original 409 is mapped and thrown.
                return confirmedCheckedInSession(tokens) ?: throw error.toSafeAttendanceFailure()
            }
            throw error.toSafeAttendanceFailure()
        }

        // The status is compared after trimming and lower-casing, so " Checked_In " passes. Any
        // other status is refused even when the request succeeded.
        if (!attendance.isCheckedInStatus()) {
            throw AuthUserVisibleException(AuthUserMessages.AttendanceActionUnavailable)
        }

        return refreshSessionWithAttendance(tokens, session, attendance)
    }

    /**
     * Check-out needs the attendance code from the session, which bootstrap fills only when the
     * code is non-blank. The geofence rule is stricter than at check-in: only InsideRadius lets
     * the call go ahead. No shift is required.
     */
    override suspend fun checkOut(
        session: AuthSession,
        locationSnapshot: GuardLocationSnapshot?
    ): AuthSession {
        val tokens = tokenStorage.read() ?: error("Authentication session unavailable.")
        val attendanceCode = session.attendance?.attendanceCode
            ?: throw AuthUserVisibleException(AuthUserMessages.AttendanceActionUnavailable)
        val site = session.assignedSite
            ?: throw AuthUserVisibleException(AuthUserMessages.NoAssignedSite)
        val snapshot = currentAttendanceLocationSnapshot(locationSnapshot)
        val geofenceResult = GuardGeofenceValidator.validate(snapshot, site)
        if (geofenceResult !is GeofenceValidationResult.InsideRadius) {
            throw AuthUserVisibleException(geofenceResult.toCheckoutFailureMessage())
        }

        val attendance = try {
            api.checkOut(
                authorization = bearerHeader(tokens),
                request = CheckOutRequestDto(
                    attendanceCode = attendanceCode.value,
                    eventTimestamp = Instant.now().toString(),
                    latitude = snapshot.latitude,
                    longitude = snapshot.longitude,
                    accuracyMeters = snapshot.accuracyMeters?.toDouble()
                )
            ).data.attendance
        } catch (error: Throwable) {
            throw error.toSafeAttendanceFailure()
        }

        // The response must show checked_out or completed, compared after trimming and
        // lower-casing.
        if (!attendance.isCompletedStatus()) {
            throw AuthUserVisibleException(AuthUserMessages.AttendanceActionUnavailable)
        }

        return refreshSessionWithAttendance(tokens, session, attendance)
    }

    /**
     * The date strings are passed through unchecked, and errors are not mapped, so HTTP and I/O
     * exceptions reach the caller as they are.
     */
    override suspend fun loadAttendanceCalendar(
        startDate: String,
        endDate: String
    ): List<AttendanceCalendarDayDto> {
        val tokens = tokenStorage.read() ?: error("Authentication session unavailable.")
        return api.attendanceCalendar(
            authorization = bearerHeader(tokens),
            startDate = startDate,
            endDate = endDate
        ).data.attendanceDays
    }

    /**
     * Site and tokens are required, while location is optional. If no location can be read, the
     * incident is sent with null coordinates instead of failing.
     */
    override suspend fun submitIncident(
        session: AuthSession,
        draft: IncidentDraft,
    ): IncidentSubmissionResult {
        val tokens = tokenStorage.read() ?: error("Authentication session unavailable.")
        val assignedSite = session.assignedSite
            ?: throw AuthUserVisibleException(AuthUserMessages.NoAssignedSite)
        // One timestamp fills both occurredAt and reportedAt, so the two values always match.
        val occurredAt = Instant.now().toString()
        // Called with no preferred snapshot, so a fresh reading is requested whenever permission
        // and GPS are available.
        val locationSnapshot = currentLocationSnapshotOrNull()
        val incident = runCatching {
            api.createIncident(
                authorization = tokens.bearerHeader(),
                request = CreateIncidentRequestDto(
                    employeeId = session.employeeId.value,
                    siteCode = assignedSite.siteCode.value,
                    shiftCode = session.currentShift?.shiftCode?.value,
                    incidentType = draft.incidentType,
                    severity = draft.severity,
                    occurredAt = occurredAt,
                    reportedAt = occurredAt,
                    title = draft.title,
                    description = draft.description,
                    latitude = locationSnapshot?.latitude,
                    longitude = locationSnapshot?.longitude,
                    notes = "Submitted from Acme Guard app.",
                    patrolRunNumber = draft.patrolRunNumber,
                    patrolRouteCheckpointCode = draft.patrolRouteCheckpointCode,
                ),
            ).data.incident
        }.getOrElse { throw it.toSafeIncidentFailure() }

        return incident.toSubmissionResult()
    }

    /**
     * Only stored tokens are required; the assigned site is not checked. The request carries only
     * coordinates, which are null when no location could be read, and the location text is always
     * null.
     */
    override suspend fun sendSos(session: AuthSession): IncidentSubmissionResult {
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
        // Storage is read before this status check, so empty storage throws even when the guard is
        // not checked in.
        if (!session.attendance.isCheckedInStatus()) return

        val validation = GuardGeofenceValidator.validate(
            currentLocation = locationSnapshot,
            assignedSite = session.assignedSite,
        )
        val isInsideRadius = validation is GeofenceValidationResult.InsideRadius
        val isOutsideRadius = validation is GeofenceValidationResult.OutsideRadius
        // LocationUnavailable and RadiusUnavailable results send nothing; only a definite inside
        // or outside result is reported.
        if (!isInsideRadius && !isOutsideRadius) return

        // Reporting is best-effort; failures are ignored.
        runCatching {
            // The alert's isInsideRadius flag is false for an OutsideRadius result. The distance
            // and radius come straight from the validation result.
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
        // Pings are sent only while the attendance status is checked_in or on_break.
        if (!session.attendance.isCheckedInStatus()) return

        // Snapshots that fail hasUsableAccuracy are dropped without sending anything.
        if (!locationSnapshot.hasUsableAccuracy) return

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

    override suspend fun listGuardIncidents(session: AuthSession): List<GuardIncident> {
        val tokens = tokenStorage.read() ?: throw IllegalStateException("Authentication session unavailable.")
        return try {
            // Only the first page of 10 incidents is requested. Each status uses operatorStatus
            // when present, otherwise a normalised form of incidentStatus.
            api.listGuardIncidents(
                authorization = bearerHeader(tokens),
                employeeId = session.employeeId.value,
                perPage = 10,
            ).data.incidents.map { it.toGuardIncident() }
        } catch (exception: Throwable) {
            throw exception.toSafeIncidentFailure()
        }
    }

    override suspend fun loadDarWorkflow(session: AuthSession): DarWorkflow {
        val tokens = tokenStorage.read() ?: throw IllegalStateException("Authentication session unavailable.")
        val reports = try {
            // Up to 25 reports are requested, filtered by the current shift code when the session
            // has one.
            api.listGuardDar(
                authorization = bearerHeader(tokens),
                employeeId = session.employeeId.value,
                perPage = 25,
                shiftCode = session.currentShift?.shiftCode?.value,
            ).data.reports.map { it.toDarReport() }
        } catch (exception: Throwable) {
            throw exception.toSafeGuardWorkflowFailure()
        }
        // Prefer today's report (UTC date), otherwise fall back to the first one returned.
        val todayReport = reports.firstOrNull { it.reportDate == LocalDate.now(ZoneOffset.UTC).toString() }
        // With no report for today, the first report in backend order becomes current. An empty
        // list gives a null current report.
        return DarWorkflow(
            currentReport = todayReport ?: reports.firstOrNull(),
            recentReports = reports,
        )
    }

    /**
     * A draft is always created as a new report, because no report number is passed.
     */
    @Throws(AuthUserVisibleException::class)
    override suspend fun createDarDraft(
        session: AuthSession,
        draft: DarDraft,
    ): DarReport = createOrSubmitDar(session, draft, reportStatus = "draft", currentDarNumber = null)

    /**
     * With a report number the existing report is updated to submitted; without one, a new report
     * is created already submitted.
     */
    @Throws(AuthUserVisibleException::class)
    override suspend fun submitDar(
        session: AuthSession,
        draft: DarDraft,
        currentDarNumber: String?,
    ): DarReport = createOrSubmitDar(session, draft, reportStatus = "submitted", currentDarNumber = currentDarNumber)

  // Loads the patrol workflow for the assigned site: the active or scheduled run, its route,
  // and either the live checkpoints of the active run or the route checkpoints.
  @Throws(AuthUserVisibleException::class)
  override suspend fun loadPatrolWorkflow(session: AuthSession): PatrolWorkflow {
    // The bearer header is built once and reused for up to five backend calls.
    val tokens = tokenStorage.read() ?: throw IllegalStateException("Authentication session unavailable.")
    val header = bearerHeader(tokens)
    val site = session.assignedSite
      ?: throw AuthUserVisibleException(AuthUserMessages.NoAssignedSite)
    // The first in-progress run in backend order is taken, with no sorting.
    val activeRun = runCatching {
      loadGuardPatrolRuns(header, session, site.siteCode.value, "in_progress")
        .firstOrNull()
    }.getOrElse { throw it.toSafeGuardWorkflowFailure() }
    // A scheduled run is only looked up while no run is in progress.
    val assignedRun = if (activeRun != null) null else runCatching {
      // Among scheduled runs, the earliest by scheduled start time wins, with the run number
      // breaking ties.
      loadGuardPatrolRuns(header, session, site.siteCode.value, "scheduled")
        .sortedWith(PatrolRunStartTimeThenRunNumberComparator(PatrolRunStartTimeComparator()))
        .firstOrNull()
    }.getOrElse { throw it.toSafeGuardWorkflowFailure() }
    // An in-progress run takes priority over a scheduled one. When neither exists, selected is
    // null.
    val selected = activeRun ?: assignedRun
    // The selected run's route is fetched by its code. If there is no run, or that lookup yields
    // no route, the site's first listed route is used. If the site has no routes either, an empty
    // workflow with no route, runs or checkpoints is returned.
    val route = selected?.let {
      runCatching {
        api.getPatrolRoute(header, it.routeCode).data.patrolRoute
      }.getOrElse { error -> throw error.toSafeGuardWorkflowFailure() }
    } ?: runCatching {
      api.listPatrolRoutes(header, site.siteCode.value).data.patrolRoutes.firstOrNull()
    }.getOrElse { throw it.toSafeGuardWorkflowFailure() }
      ?: return PatrolWorkflow(route = null, activeRun = null, assignedRun = null, checkpoints = emptyList())
    // Live checkpoints, with completion times and exceptions, are fetched only for an in-progress
    // run. A scheduled run falls back to the static route checkpoints.
    val liveCheckpoints = activeRun?.let {
      runCatching {
        api.getLivePatrolRun(header, it.runNumber).data.livePatrol.checkpoints
      }.getOrElse { error -> throw error.toSafeGuardWorkflowFailure() }
    }
    // The route checkpoint call is skipped when live data exists, so only one of the two
    // checkpoint sources is ever loaded.
    val routeCheckpoints = if (liveCheckpoints != null) emptyList() else runCatching {
      api.listRouteCheckpoints(header, route.routeCode).data.routeCheckpoints
    }.getOrElse { throw it.toSafeGuardWorkflowFailure() }
    return PatrolWorkflow(
      route = route.toPatrolRoute(),
      activeRun = activeRun?.toPatrolRun(),
      assignedRun = assignedRun?.toPatrolRun(),
      checkpoints = if (liveCheckpoints != null) {
        // Live checkpoints are ordered by PatrolLiveCheckpointSequenceComparator. Route
        // checkpoints are sorted by ascending sequence number and marked pending, since they carry
        // no completion time.
        liveCheckpoints.sortedWith(PatrolLiveCheckpointSequenceComparator()).map { it.toRouteCheckpoint() }
      } else {
        routeCheckpoints
          .sortedBy { it.sequenceNumber }
          .map { checkpoint ->
            checkpoint.toRouteCheckpoint(completedAt = null)
          }
      },
    )
  }

    /**
     * The workflow is loaded first to find the assigned run. That run is set only when nothing is
     * in progress, so a guard with an active run gets the "No assigned patrol" message.
     */
    override suspend fun startPatrol(session: AuthSession): PatrolWorkflow {
        val tokens = tokenStorage.read() ?: error("Authentication session unavailable.")
        val workflow = loadPatrolWorkflow(session)
        val assignedRun = workflow.assignedRun
            ?: throw AuthUserVisibleException("No assigned patrol is available to start.")

        // Backend failures are mapped to a user-safe workflow error.
        runCatching {
            // The response is discarded, and any failure is mapped and thrown through
            // exceptionOrNull.
            api.startAssignedPatrolRun(
                authorization = bearerHeader(tokens),
                runNumber = assignedRun.runNumber,
                request = mapOf("notes" to "Started from BravoOs Guard app."),
            )
        }.exceptionOrNull()?.let { throw it.toSafeGuardWorkflowFailure() }
        // The workflow is reloaded after the write so the caller sees the server's state,
        // including the run that is now in progress.
        return loadPatrolWorkflow(session)
    }

    /**
     * Requires an active run and a fresh location with usable accuracy, read every time. Both
     * checks must pass before the scan request is sent.
     */
    override suspend fun markCheckpointComplete(
        session: AuthSession,
        checkpoint: RouteCheckpoint,
    ): PatrolWorkflow {
        val tokens = tokenStorage.read() ?: error("Authentication session unavailable.")
        val workflow = loadPatrolWorkflow(session)
        val run = workflow.activeRun
            ?: throw AuthUserVisibleException("Start the assigned patrol before marking checkpoints.")
        // A location failure throws a user-visible message before any scan request is made.
        val location = currentPatrolLocationSnapshot()

        // Backend failures are mapped to a user-safe workflow error.
        runCatching {
            // The checkpoint code identifies the scanned checkpoint, and Instant.toString gives the
            // scan time as ISO-8601 UTC text from the device clock.
            api.createCheckpointScan(
                authorization = bearerHeader(tokens),
                runNumber = run.runNumber,
                request = CreateCheckpointScanRequestDto(
                    checkpointCode = checkpoint.checkpointCode,
                    scanTimestamp = Instant.now().toString(),
                    latitude = location.latitude,
                    longitude = location.longitude,
                    accuracyMeters = location.accuracyMeters?.toDouble(),
                    notes = "Checkpoint completed from BravoOs Guard app.",
                ),
            )
        }.exceptionOrNull()?.let { throw it.toSafeGuardWorkflowFailure() }
        return loadPatrolWorkflow(session)
    }

    /**
     * Unlike a checkpoint scan, an exception can be submitted without any location: missing
     * coordinates are sent as null.
     */
    override suspend fun submitCheckpointException(session: AuthSession, checkpoint: RouteCheckpoint, reason: String, note: String?): PatrolWorkflow {
        val tokens = tokenStorage.read() ?: throw IllegalStateException("Authentication session unavailable.")
        val workflow = loadPatrolWorkflow(session)
        val activeRun = workflow.activeRun ?: throw AuthUserVisibleException("Start the assigned patrol before submitting an exception.")
        val snapshot = currentLocationSnapshotOrNull()
        // Backend failures are mapped to user-safe workflow errors.
        runCatching {
            api.createCheckpointException(bearerHeader(tokens), activeRun.runNumber, CreateCheckpointExceptionRequestDto(
                routeCheckpointCode = checkpoint.routeCheckpointCode,
                checkpointCode = checkpoint.checkpointCode,
                reason = reason,
                reasonNote = note?.trim()?.takeIf { it.isNotBlank() },
                latitude = snapshot?.latitude,
                longitude = snapshot?.longitude,
                accuracyMeters = snapshot?.accuracyMeters?.toDouble(),
            ))
        }.exceptionOrNull()?.let { throw it.toSafeGuardWorkflowFailure() }
        return loadPatrolWorkflow(session)
    }

    /**
     * Only page 1, with up to 25 runs, is requested for the given status.
     */
    private suspend fun loadGuardPatrolRuns(authorization: String, session: AuthSession, siteCode: String?, status: String?): List<PatrolRunDto> =
        api.listGuardPatrolRuns(authorization, session.employeeId.value, siteCode, status = status, page = 1, perPage = 25).data.patrolRuns

    /**
     * Loads the workflow to find the in-progress run, completes it, then reloads the workflow so
     * the caller gets the updated state.
     */
    override suspend fun completePatrol(session: AuthSession): PatrolWorkflow {
        val tokens = tokenStorage.read() ?: throw IllegalStateException("Authentication session unavailable.")
        val workflow = loadPatrolWorkflow(session)
        val run = workflow.activeRun ?: throw AuthUserVisibleException("No active patrol run is available to complete.")
        runCatching {
            api.completePatrolRun(bearerHeader(tokens), run.runNumber, mapOf("notes" to "Completed from BravoOs Guard app."))
        }.exceptionOrNull()?.let { throw it.toSafeGuardWorkflowFailure() }
        return loadPatrolWorkflow(session)
    }

    /**
     * The device is unregistered with the tokens that are still stored, because they are needed
     * for the bearer header. Unregister failures are ignored, and storage is cleared afterwards
     * either way.
     */
    override suspend fun logout() {
        val tokens = tokenStorage.read()
        if (tokens != null) {
            runCatching {
                pushTokenRegistrar?.unregisterCurrentDevice(bearerHeader(tokens))
            }
        }
        tokenStorage.clear()
    }

    private suspend fun createOrSubmitDar(
        session: AuthSession,
        draft: DarDraft,
        reportStatus: String,
        currentDarNumber: String?,
    ): DarReport {
        val tokens = tokenStorage.read()
            ?: throw IllegalStateException("Authentication session unavailable.")
        // Site and shift are required even for an update, although the update request sends
        // neither of them.
        val siteCode = session.assignedSite?.siteCode?.value
            ?: throw AuthUserVisibleException(AuthUserMessages.NoAssignedSite)
        val shiftCode = session.currentShift?.shiftCode?.value
            ?: throw AuthUserVisibleException(AuthUserMessages.DarCurrentShiftUnavailable)
        // The UTC report date is sent only when a report is created. An update keeps the server's
        // date.
        val reportDate = LocalDate.now(ZoneOffset.UTC).toString()
        // Only the "submitted" status carries a submission time; drafts send null.
        val submittedAt = if (reportStatus == "submitted") Instant.now().toString() else null
        // The top-level notes are trimmed, and blank notes become null.
        val notes = draft.toReportNotes()
        val report = runCatching {
            val bearerHeader = bearerHeader(tokens)
            if (currentDarNumber != null) {
                api.updateDar(
                    authorization = bearerHeader,
                    darNumber = currentDarNumber,
                    request = UpdateDarRequestDto(
                        reportStatus = reportStatus,
                        submittedAt = submittedAt,
                        notes = notes,
                        entries = draft.toDarEntryRequests(),
                    ),
                ).data.report
            } else {
                api.createDar(
                    authorization = bearerHeader,
                    request = CreateDarRequestDto(
                        employeeId = session.employeeId.value,
                        siteCode = siteCode,
                        shiftCode = shiftCode,
                        reportDate = reportDate,
                        reportStatus = reportStatus,
                        submittedAt = submittedAt,
                        notes = notes,
                        entries = draft.toDarEntryRequests(),
                    ),
                ).data.report
            }
        }.getOrElse { cause ->
            throw cause.toSafeGuardWorkflowFailure()
        }

        return report.toDarReport()
    }

    /**
     * If bootstrap fails, the caller's session is kept. In both cases the attendance is replaced
     * by the check-in or check-out response, so the response status overrides what bootstrap
     * reported.
     */
    private suspend fun refreshSessionWithAttendance(
        tokens: AuthTokens,
        currentSession: AuthSession,
        attendance: AttendanceDto,
    ): AuthSession {
        val refreshedSession = runCatching {
            api.bootstrap(bearerHeader(tokens)).data.bootstrap.toSession()
        }.getOrNull()
        val nextAttendance = attendance.toAttendanceContext()
        return (refreshedSession ?: currentSession)
            .copy(attendance = nextAttendance)
    }

    /**
     * Returns null when bootstrap fails or its session is not checked_in or on_break. The check-in
     * conflict path then rethrows the conflict.
     */
    private suspend fun confirmedCheckedInSession(
        tokens: AuthTokens,
    ): AuthSession? {
        val session = runCatching {
            api.bootstrap(bearerHeader(tokens)).data.bootstrap.toSession()
        }.getOrNull()
        return session?.takeIf { it.attendance.isCheckedInStatus() }
    }

    /**
     * Does nothing without a registrar, and registration errors are swallowed.
     */
    private suspend fun registerPushTokenIfAvailable(tokens: AuthTokens) {
        runCatching {
            pushTokenRegistrar?.registerCurrentToken(bearerHeader(tokens))
        }
    }

    /**
     * Permission and GPS are checked before the caller's snapshot is considered, so a snapshot
     * taken earlier is refused once permission is revoked or GPS is off.
     */
    private suspend fun currentAttendanceLocationSnapshot(
        preferredLocation: GuardLocationSnapshot?,
    ): GuardLocationSnapshot {
        val provider = locationProvider ?: throw AuthUserVisibleException(AuthUserMessages.LocationPermissionDenied)
        if (!provider.permissionState().isGranted) {
            throw AuthUserVisibleException(AuthUserMessages.LocationPermissionDenied)
        }
        if (!provider.isLocationEnabled()) {
            throw AuthUserVisibleException(AuthUserMessages.GpsDisabled)
        }

        // A supplied snapshot with usable accuracy is returned without a fresh reading.
        preferredLocation?.takeIf { it.hasUsableAccuracy }?.let { return it }

        // Read failures are mapped to permission, GPS or generic unavailable messages. A fresh
        // reading is returned even if its accuracy is not usable.
        return provider.currentLocation().getOrElse { error ->
            throw when (error) {
                is LocationPermissionRequiredException -> AuthUserVisibleException(AuthUserMessages.LocationPermissionDenied)
                is LocationDisabledException -> AuthUserVisibleException(AuthUserMessages.GpsDisabled)
                else -> AuthUserVisibleException(AuthUserMessages.LocationUnavailable)
            }
        }
    }

    /**
     * Never throws for location problems: a missing provider, denied permission, disabled GPS or a
     * failed read all give null. The preferred snapshot is checked before the provider, the
     * opposite order to the attendance lookup.
     */
    private suspend fun currentLocationSnapshotOrNull(
        preferredLocation: GuardLocationSnapshot? = null,
    ): GuardLocationSnapshot? {
        preferredLocation?.takeIf { it.hasUsableAccuracy }?.let { return it }

        val provider = locationProvider ?: return null
        if (!provider.permissionState().isGranted || !provider.isLocationEnabled()) {
            return null
        }

        return provider.currentLocation().getOrNull()
    }

    /**
     * Always takes a fresh reading. A missing provider or a reading that fails hasUsableAccuracy
     * gives PatrolLocationVerificationUnavailable, while a failed read gives LocationUnavailable.
     */
    private suspend fun currentPatrolLocationSnapshot(): GuardLocationSnapshot {
        val provider = locationProvider ?: throw AuthUserVisibleException(AuthUserMessages.PatrolLocationVerificationUnavailable)
        if (!provider.permissionState().isGranted) {
            throw AuthUserVisibleException(AuthUserMessages.LocationPermissionDenied)
        }
        if (!provider.isLocationEnabled()) {
            throw AuthUserVisibleException(AuthUserMessages.GpsDisabled)
        }

        return provider.currentLocation().getOrElse {
            throw AuthUserVisibleException(AuthUserMessages.LocationUnavailable)
        }.takeIf { it.hasUsableAccuracy }
            ?: throw AuthUserVisibleException(AuthUserMessages.PatrolLocationVerificationUnavailable)
    }
}

/**
 * Builds the Authorization value; an access token "abc" gives "Bearer abc".
 */
private fun AuthTokens.bearerHeader(): String = "Bearer $accessToken"

/**
 * On the JVM the extension receiver becomes the first parameter, so both functions would compile
 * to the same static bearerHeader(AuthTokens) signature. The JvmName keeps them apart.
 */
@JvmName("bearerHeaderOf")
private fun bearerHeader(tokens: AuthTokens): String = tokens.bearerHeader()

/**
 * Only a 401 counts; 403, 426 and network errors leave stored tokens in place.
 */
private fun Throwable.isUnrecoverableAuthFailure(): Boolean {
    return this is HttpException && code() == 401
}

private fun DarDraft.toReportNotes(): String? = notes.trim().ifBlank { null }

/**
 * Four entries are always sent in a fixed order, with one shared timestamp. Blank sections send a
 * null description rather than being left out.
 */
private fun DarDraft.toDarEntryRequests(): List<CreateDarEntryRequestDto> {
    val createdAt = Instant.now().toString()
    return listOf(
        CreateDarEntryRequestDto(
            entryType = "routine_check",
            title = "Summary / Daily Activity",
            description = summary.takeUnless { it.isBlank() },
            entryTimestamp = createdAt
        ),
        CreateDarEntryRequestDto(
            entryType = "safety_observation",
            title = "Observations",
            description = observations.takeUnless { it.isBlank() },
            entryTimestamp = createdAt
        ),
        CreateDarEntryRequestDto(
            entryType = "maintenance_issue",
            title = "Issues / Concerns",
            description = issues.takeUnless { it.isBlank() },
            entryTimestamp = createdAt
        ),
        CreateDarEntryRequestDto(
            entryType = "other",
            title = "Additional Notes",
            description = notes.takeIf { it.isNotBlank() },
            entryTimestamp = createdAt
        )
    )
}

/**
 * Unlike the bootstrap mapping, the attendance code is wrapped as received, without trimming or a
 * blank check.
 */
private fun AttendanceDto.toAttendanceContext(): GuardAttendanceContext {
    return GuardAttendanceContext(
        attendanceStatus = attendanceStatus,
        attendanceCode = AttendanceCode(attendanceCode)
    )
}

/**
 * on_break still counts as checked in, so check-in succeeds and location reporting continues while
 * a guard is on break.
 */
private fun AttendanceDto.isCheckedInStatus(): Boolean {
    return attendanceStatus.trim().lowercase(Locale.ROOT) in setOf("checked_in", "on_break")
}

private fun AttendanceDto.isCompletedStatus(): Boolean {
    return attendanceStatus.trim().lowercase(Locale.ROOT) in setOf("checked_out", "completed")
}

/**
 * A null context or null status is never checked in, because null is not in the set.
 */
private fun GuardAttendanceContext?.isCheckedInStatus(): Boolean {
    return this?.attendanceStatus?.trim()?.lowercase(Locale.ROOT) in setOf("checked_in", "on_break")
}

/**
 * The InsideRadius branch only keeps the when exhaustive; it maps to the generic
 * action-unavailable message.
 */
private fun GeofenceValidationResult.toAttendanceFailureMessage(): String {
    return when (this) {
        is GeofenceValidationResult.OutsideRadius ->
            AuthUserMessages.OutsideGeofence
        GeofenceValidationResult.LocationUnavailable ->
            AuthUserMessages.LocationUnavailable
        GeofenceValidationResult.RadiusUnavailable ->
            AuthUserMessages.SiteGeofenceUnavailable
        is GeofenceValidationResult.InsideRadius ->
            AuthUserMessages.AttendanceActionUnavailable
    }
}

/**
 * This differs from the check-in mapping only in the message used for OutsideRadius.
 */
private fun GeofenceValidationResult.toCheckoutFailureMessage(): String {
    return when (this) {
        is GeofenceValidationResult.OutsideRadius ->
            AuthUserMessages.OutsideGeofenceCheckout
        GeofenceValidationResult.LocationUnavailable ->
            AuthUserMessages.LocationUnavailable
        GeofenceValidationResult.RadiusUnavailable ->
            AuthUserMessages.SiteGeofenceUnavailable
        is GeofenceValidationResult.InsideRadius ->
            AuthUserMessages.AttendanceActionUnavailable
    }
}

/**
 * A status from the backend's operatorStatus is used as sent; otherwise incidentStatus is
 * normalised.
 */
private fun IncidentDto.toSubmissionResult(): IncidentSubmissionResult {
    return IncidentSubmissionResult(
        incidentNumber = incidentNumber,
        incidentStatus = operatorStatus ?: incidentStatus.toOperatorIncidentStatus(),
        title = title
    )
}

private fun IncidentDto.toGuardIncident(): GuardIncident {
    return GuardIncident(
        incidentNumber = incidentNumber,
        incidentType = incidentType,
        severity = severity,
        incidentStatus = operatorStatus ?: incidentStatus.toOperatorIncidentStatus(),
        title = title,
        description = description
    )
}

/**
 * Lower-cases with Locale.US, so "CLOSED" becomes "Resolved". Any status not listed, such as
 * "pending", becomes "Open".
 */
private fun String.toOperatorIncidentStatus(): String {
    return when (lowercase(Locale.US)) {
        "acknowledged" -> "Acknowledged"
        "closed", "resolved" -> "Resolved"
        else -> "Open"
    }
}

/**
 * Blank content fields become null, and a missing content block leaves all four fields null.
 */
private fun DarReportDto.toDarReport(): DarReport {
    return DarReport(
        darNumber = darNumber,
        reportDate = reportDate,
        reportStatus = reportStatus,
        submittedAt = submittedAt,
        notes = notes,
        content = DarReportContent(
            summary = reportContent?.summary?.takeUnless(String::isBlank),
            observations = reportContent?.observations?.takeUnless(String::isBlank),
            issues = reportContent?.issues?.takeUnless(String::isBlank),
            additionalNotes = reportContent?.additionalNotes?.takeUnless(String::isBlank)
        )
    )
}

private fun PatrolRouteDto.toPatrolRoute(): PatrolRoute {
    return PatrolRoute(
        routeCode = routeCode,
        routeName = routeName,
        routeType = routeType,
        estimatedDurationMinutes = estimatedDurationMinutes
    )
}

private fun PatrolRunDto.toPatrolRun(): PatrolRun {
    return PatrolRun(
        runNumber = runNumber,
        routeCode = routeCode,
        runStatus = runStatus,
        completionPercentage = completionPercentage,
        scheduledStartTime = scheduledStartTime,
        scheduledEndTime = scheduledEndTime,
        startTime = startTime,
        endTime = endTime
    )
}

/**
 * Status is derived only from completedAt; the patrol workflow always passes null here, so every
 * route checkpoint is pending.
 */
private fun RouteCheckpointDto.toRouteCheckpoint(completedAt: String?): RouteCheckpoint {
    return RouteCheckpoint(
        routeCheckpointCode = routeCheckpointCode,
        checkpointCode = checkpointCode,
        checkpointName = checkpointName,
        sequenceNumber = sequenceNumber,
        mandatory = mandatory,
        expectedArrivalMinutes = expectedArrivalMinutes,
        completedAt = completedAt,
        verificationStatus = if (completedAt == null) "pending" else "verified",
        exception = null
    )
}

/**
 * Missing live fields get defaults: the name falls back to the code, the sequence number to 0, and
 * mandatory is set only by an explicit true. An explicit verificationStatus wins over the one
 * derived from verifiedAt.
 */
private fun PatrolLiveCheckpointDto.toRouteCheckpoint(): RouteCheckpoint {
    return RouteCheckpoint(
        routeCheckpointCode = routeCheckpointCode,
        checkpointCode = checkpointCode,
        checkpointName = checkpointName ?: checkpointCode,
        sequenceNumber = sequenceNumber ?: 0,
        mandatory = mandatory == true,
        expectedArrivalMinutes = expectedArrivalMinutes,
        completedAt = verifiedAt,
        verificationStatus = verificationStatus ?: if (verifiedAt == null) "pending" else "verified",
        exception = exception?.toPatrolCheckpointException()
    )
}

private fun PatrolCheckpointExceptionDto.toPatrolCheckpointException(): PatrolCheckpointException {
    return PatrolCheckpointException(
        exceptionNumber = exceptionNumber,
        status = status,
        reason = reason,
        reasonNote = reasonNote,
        submittedAt = submittedAt,
        latitude = latitude,
        longitude = longitude,
        accuracyMeters = accuracyMeters,
        reviewedBy = reviewedBy,
        reviewedAt = reviewedAt,
        supervisorNote = supervisorNote
    )
}

/**
 * A missing policy gives an enabled app with no forced update. The display name repeats the full
 * name, and a bootstrapped session is always authenticated with no reset pending.
 */
fun BootstrapDto.toSession(): AuthSession {
    return AuthSession(
        employeeId = EmployeeId(guard.employeeId),
        userCode = guard.userCode,
        fullName = guard.fullName,
        displayName = guard.fullName,
        status = guard.status,
        assignedSite = assignedSite?.let {
            GuardSiteContext(
                siteCode = SiteCode(it.siteCode),
                siteName = it.siteName,
                latitude = it.latitude,
                longitude = it.longitude,
                geofenceRadiusMeters = it.geofenceRadiusMeters
            )
        },
        currentShift = currentShift?.let {
            GuardShiftContext(
                shiftCode = ShiftCode(it.shiftCode),
                startTime = it.startTime,
                endTime = it.endTime
            )
        },
        attendance = attendance?.toAttendanceContextOrNull(),
        branding = branding.toTenantBranding(),
        modules = EnabledGuardModules(
            attendance = modules.attendance,
            dar = modules.dar,
            incidents = modules.incidents,
            patrol = modules.patrol
        ),
        policy = GuardAppPolicy(
            guardAppEnabled = policy?.guardAppEnabled ?: true,
            forceUpdateRequired = policy?.forceUpdateRequired ?: false
        ),
        passwordResetRequired = false,
        isAuthenticated = true
    )
}

private fun BootstrapAttendanceDto.toAttendanceContextOrNull(): GuardAttendanceContext? {
    // A blank or missing code leaves the session without attendance, so checkOut then fails with
    // AttendanceActionUnavailable.
    val publicCode = attendanceCode?.trim()?.takeUnless(String::isBlank) ?: return null
    return GuardAttendanceContext(
        attendanceStatus = attendanceStatus,
        attendanceCode = AttendanceCode(publicCode)
    )
}

// Placeholder session for users who must reset their password before bootstrapping.
private fun LoginUserDto.toPasswordResetRequiredSession(): AuthSession {
    // All modules are disabled and the session is not authenticated, so nothing but the password
    // change is meant to run with it. Site, shift and attendance are left null.
    return AuthSession(
        employeeId = EmployeeId("PASSWORD_RESET_REQUIRED"),
        userCode = userCode,
        fullName = fullName,
        displayName = fullName,
        status = status,
        assignedSite = null,
        currentShift = null,
        attendance = null,
        modules = EnabledGuardModules(
            attendance = false,
            dar = false,
            incidents = false,
            patrol = false
        ),
        policy = GuardAppPolicy(),
        passwordResetRequired = true,
        isAuthenticated = false
    )
}

private fun BootstrapBrandingDto?.toTenantBranding(): TenantBranding {
    // Missing branding falls back to the default TenantBranding values.
    if (this == null) return TenantBranding()
    return TenantBranding(
        companyName = companyName,
        tradingName = tradingName,
        logoUrl = logoUrl,
        faviconUrl = faviconUrl,
        primaryColor = primaryColor,
        secondaryColor = secondaryColor,
        supportEmail = supportEmail,
        supportPhone = supportPhone,
        websiteUrl = websiteUrl
    )
}
