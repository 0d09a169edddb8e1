package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.attendance.dto.AttendanceDto
import com.dorrero.guard.core.auth.api.GuardBackendApi
import com.dorrero.guard.core.auth.model.AuthSession
import com.dorrero.guard.core.auth.model.AuthTokens
import com.dorrero.guard.core.auth.model.AuthUserVisibleException
import com.dorrero.guard.core.auth.storage.SecureTokenStorage
import com.dorrero.guard.core.dar.dto.CreateDarRequestDto
import com.dorrero.guard.core.dar.dto.UpdateDarRequestDto
import com.dorrero.guard.core.dar.model.DarDraft
import com.dorrero.guard.core.dar.model.DarReport
import com.dorrero.guard.core.notifications.GuardPushTokenRegistrarPort
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

class BackendAuthRepository(
    private val api: GuardBackendApi,
    private val tokenStorage: SecureTokenStorage,
    private val pushTokenRegistrar: GuardPushTokenRegistrarPort? = null,
) : AuthRepository {
    override suspend fun logout() {
        val tokens = tokenStorage.read()
        if (tokens != null) {
            // An unregister failure is swallowed so that tokenStorage.clear() below always runs.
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
        // Missing tokens is an internal error. A missing site or shift gets a message meant for
        // the user. All three checks run before any network call.
        val tokens = tokenStorage.read()
            ?: throw IllegalStateException("Authentication session unavailable.")
        val siteCode = session.assignedSite?.siteCode
            ?: throw AuthUserVisibleException("No assigned site was found. Please contact your supervisor.")
        val shiftCode = session.currentShift?.shiftCode
            ?: throw AuthUserVisibleException("No active shift is available for DAR submission. Please refresh or contact your supervisor.")
        // The date is the UTC calendar day, not the device's local day. For example, 23:30 at
        // UTC-5 is already the next day in UTC.
        val reportDate = LocalDate.now(ZoneOffset.UTC).toString()
        // Drafts send a null submittedAt.
        val submittedAt = if (reportStatus == "submitted") Instant.now().toString() else null
        val notes = draft.toReportNotes()
        // Any exception from either call is rethrown after toSafeGuardWorkflowFailure maps it.
        val report = runCatching {
            val bearerHeader = bearerHeader(tokens)
            // An existing DAR number means update. The update request omits site, shift and date,
            // so the values sent at creation are kept.
            if (currentDarNumber != null) {
                api.updateDar(
                    authorization = bearerHeader,
                    darNumber = currentDarNumber,
                    request = UpdateDarRequestDto(
                        status = reportStatus,
                        submittedAt = submittedAt,
                        notes = notes,
                        entries = draft.toDarEntryRequests(),
                    ),
                ).data.report
            } else {
                api.createDar(
                    authorization = bearerHeader,
                    request = CreateDarRequestDto(
                        supervisorEmployeeId = session.employeeId,
                        siteCode = siteCode,
                        shiftCode = shiftCode,
                        reportDate = reportDate,
                        status = reportStatus,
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

    private suspend fun refreshSessionWithAttendance(
        tokens: AuthTokens,
        currentSession: AuthSession,
        attendance: AttendanceDto,
    ): AuthSession {
        // If bootstrap fails, the current session is kept. The attendance from the argument always
        // replaces the old one.
        val refreshedSession = runCatching {
            api.bootstrap(bearerHeader(tokens)).data.bootstrap.toSession()
        }.getOrNull()
        val nextAttendance = attendance.toAttendanceContext()
        return (refreshedSession ?: currentSession)
            .copy(attendance = nextAttendance)
    }

    private suspend fun confirmedCheckedInSession(
        tokens: AuthTokens,
    ): AuthSession? {
        val session = runCatching {
            api.bootstrap(bearerHeader(tokens)).data.bootstrap.toSession()
        }.getOrNull()
        // Returns null both when bootstrap fails and when the status isn't checked-in, so callers
        // can't tell these apart.
        return session?.takeIf { it.attendance.isCheckedInStatus() }
    }

    private suspend fun registerPushTokenIfAvailable(tokens: AuthTokens) {
        // Failures are ignored, and nothing happens when no registrar is set.
        runCatching {
            pushTokenRegistrar?.registerCurrentToken(bearerHeader(tokens))
        }
    }

}
