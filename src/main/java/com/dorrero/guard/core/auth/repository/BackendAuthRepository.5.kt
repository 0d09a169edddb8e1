package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.auth.api.GuardBackendApi
import com.dorrero.guard.core.auth.model.AuthSession
import com.dorrero.guard.core.auth.model.AuthUserVisibleException
import com.dorrero.guard.core.auth.storage.SecureTokenStorage
import com.dorrero.guard.core.dar.model.DarDraft
import com.dorrero.guard.core.dar.model.DarReport
import com.dorrero.guard.core.dar.model.DarWorkflow
import com.dorrero.guard.core.incident.model.GuardIncident
import java.time.LocalDate
import java.time.ZoneOffset

class BackendAuthRepository(
    private val api: GuardBackendApi,
    private val tokenStorage: SecureTokenStorage,
) : AuthRepository {
    override suspend fun listGuardIncidents(session: AuthSession): List<GuardIncident> {
        // The token read happens outside the try, so a missing session surfaces as this
        // IllegalStateException rather than going through the incident failure mapping.
        val tokens = tokenStorage.read() ?: throw IllegalStateException("Authentication session unavailable.")
        return try {
            api.listGuardIncidents(
                authorizationHeader = bearerHeader(tokens),
                employeeId = session.employeeId,
                size = 10,
            ).data.incidents.map { it.toGuardIncident() }
        } catch (exception: Throwable) {
            // Any failure from the call or from mapping its incidents is rethrown as the result of
            // toSafeIncidentFailure, never as the original exception.
            throw exception.toSafeIncidentFailure()
        }
    }

    override suspend fun loadDarWorkflow(session: AuthSession): DarWorkflow {
        val tokens = tokenStorage.read() ?: throw IllegalStateException("Authentication session unavailable.")
        val reports = try {
            // Fetches at most 25 reports; shiftCode is null when the session has no current shift.
            api.listGuardDar(
                authorizationHeader = bearerHeader(tokens),
                employeeId = session.employeeId,
                size = 25,
                shiftCode = session.currentShift?.shiftCode,
            ).data.reports.map { it.toDarReport() }
        } catch (exception: Throwable) {
            throw exception.toSafeGuardWorkflowFailure()
        }
        // Prefer today's report (UTC date), otherwise fall back to the first one returned.
        val todayReport = reports.firstOrNull { it.reportDate == LocalDate.now(ZoneOffset.UTC).toString() }
        // With no reports returned, currentReport is null and recentReports is empty.
        return DarWorkflow(
            currentReport = todayReport ?: reports.firstOrNull(),
            recentReports = reports,
        )
    }

    @Throws(AuthUserVisibleException::class)
    override suspend fun createDarDraft(
        session: AuthSession,
        draft: DarDraft,
    ): DarReport = createOrSubmitDar(session, draft, reportStatus = "draft", currentDarNumber = null)

    /**
     * Unlike createDarDraft, which always passes a null number, submission forwards the caller's
     * currentDarNumber, which may be null.
     */
    @Throws(AuthUserVisibleException::class)
    override suspend fun submitDar(
        session: AuthSession,
        draft: DarDraft,
        currentDarNumber: String?,
    ): DarReport = createOrSubmitDar(session, draft, reportStatus = "submitted", currentDarNumber = currentDarNumber)

}
