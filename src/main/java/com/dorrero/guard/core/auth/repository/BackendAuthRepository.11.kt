package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.attendance.dto.AttendanceDto
import com.dorrero.guard.core.auth.dto.BootstrapAttendanceDto
import com.dorrero.guard.core.auth.dto.BootstrapBrandingDto
import com.dorrero.guard.core.auth.dto.BootstrapDto
import com.dorrero.guard.core.auth.dto.LoginUserDto
import com.dorrero.guard.core.auth.model.AuthSession
import com.dorrero.guard.core.auth.model.AuthTokens
import com.dorrero.guard.core.auth.model.EnabledGuardModules
import com.dorrero.guard.core.auth.model.GuardAppPolicy
import com.dorrero.guard.core.auth.model.GuardAttendanceContext
import com.dorrero.guard.core.auth.model.GuardShiftContext
import com.dorrero.guard.core.auth.model.GuardSiteContext
import com.dorrero.guard.core.branding.TenantBranding
import com.dorrero.guard.core.dar.dto.CreateDarEntryRequestDto
import com.dorrero.guard.core.dar.dto.DarReportDto
import com.dorrero.guard.core.dar.model.DarDraft
import com.dorrero.guard.core.dar.model.DarReport
import com.dorrero.guard.core.dar.model.DarReportContent
import com.dorrero.guard.core.geofence.GeofenceValidationResult
import com.dorrero.guard.core.incident.dto.IncidentDto
import com.dorrero.guard.core.incident.model.GuardIncident
import com.dorrero.guard.core.incident.model.IncidentSubmissionResult
import com.dorrero.guard.core.model.AttendanceCode
import com.dorrero.guard.core.model.EmployeeId
import com.dorrero.guard.core.model.ShiftCode
import com.dorrero.guard.core.model.SiteCode
import com.dorrero.guard.core.patrol.dto.PatrolCheckpointExceptionDto
import com.dorrero.guard.core.patrol.dto.PatrolLiveCheckpointDto
import com.dorrero.guard.core.patrol.dto.PatrolRouteDto
import com.dorrero.guard.core.patrol.dto.PatrolRunDto
import com.dorrero.guard.core.patrol.dto.RouteCheckpointDto
import com.dorrero.guard.core.patrol.model.PatrolCheckpointException
import com.dorrero.guard.core.patrol.model.PatrolRoute
import com.dorrero.guard.core.patrol.model.PatrolRun
import com.dorrero.guard.core.patrol.model.RouteCheckpoint

import java.time.Instant
import java.util.Locale

import retrofit2.HttpException

/**
 * Builds the Authorization header value with the access token appended as-is, e.g. token abc gives
 * "Bearer abc".
 */
private fun AuthTokens.bearerHeader(): String = "Bearer $accessToken"

/**
 * Only an HTTP 401 from Retrofit counts; other status codes and any non-HttpException, such as a
 * network error, return false.
 */
private fun Throwable.isUnrecoverableAuthFailure(): Boolean {
    return this is HttpException && code() == 401
}

/**
 * Trims the notes and turns empty or whitespace-only text into null, so a blank draft sends no
 * notes.
 */
private fun DarDraft.toReportNotes(): String? = notes.trim().ifBlank { null }

/**
 * Always yields four entries in a fixed order, one per draft section. Blank sections are sent with
 * null content rather than dropped. All four share one timestamp taken at call time in
 * Instant.toString ISO-8601 UTC form.
 */
private fun DarDraft.toDarEntryRequests(): List<CreateDarEntryRequestDto> {
    val createdAt = Instant.now().toString()
    return listOf(
        CreateDarEntryRequestDto(
            entryType = "routine_check",
            entryTitle = "Summary / Daily Activity",
            content = summary.takeUnless { it.isBlank() },
            entryAt = createdAt
        ),
        CreateDarEntryRequestDto(
            entryType = "safety_observation",
            entryTitle = "Observations",
            content = observations.takeUnless { it.isBlank() },
            entryAt = createdAt
        ),
        CreateDarEntryRequestDto(
            entryType = "maintenance_issue",
            entryTitle = "Issues / Concerns",
            content = issues.takeUnless { it.isBlank() },
            entryAt = createdAt
        ),
        CreateDarEntryRequestDto(
            entryType = "other",
            entryTitle = "Additional Notes",
            content = notes.takeIf { it.isNotBlank() },
            entryAt = createdAt
        )
    )
}

private fun AttendanceDto.toAttendanceContext(): GuardAttendanceContext {
    return GuardAttendanceContext(
        attendanceStatus = attendanceStatus,
        attendanceCode = AttendanceCode(attendanceCode)
    )
}

/**
 * The match ignores case and surrounding whitespace, and on_break still counts as checked in.
 */
private fun AttendanceDto.isCheckedInStatus(): Boolean {
    return attendanceStatus.trim().lowercase(Locale.ROOT) in setOf("checked_in", "on_break")
}

/**
 * checked_out and completed both count as finished. Any other status, including an unknown one, is
 * neither checked in nor completed.
 */
private fun AttendanceDto.isCompletedStatus(): Boolean {
    return attendanceStatus.trim().lowercase(Locale.ROOT) in setOf("checked_out", "completed")
}

/**
 * A null context or a null status yields false, because null is not in the set.
 */
private fun GuardAttendanceContext?.isCheckedInStatus(): Boolean {
    return this?.attendanceStatus?.trim()?.lowercase(Locale.ROOT) in setOf("checked_in", "on_break")
}

/**
 * InsideRadius is not a geofence failure, so it gets a generic message. The when has no else, so a
 * new result type must be handled here.
 */
private fun GeofenceValidationResult.toAttendanceFailureMessage(): String {
    return when (this) {
        is GeofenceValidationResult.OutsideRadius ->
            "You must be inside the assigned site area before checking in."
        GeofenceValidationResult.LocationUnavailable ->
            "Location is unavailable right now. Please check GPS and try again."
        GeofenceValidationResult.RadiusUnavailable ->
            "Assigned site geofence is unavailable. Contact your supervisor."
        is GeofenceValidationResult.InsideRadius ->
            "Unable to complete attendance action. Please try again or contact your supervisor."
    }
}

/**
 * Same messages as check-in, except the outside-radius text, which names checking out.
 */
private fun GeofenceValidationResult.toCheckoutFailureMessage(): String {
    return when (this) {
        is GeofenceValidationResult.OutsideRadius ->
            "You must be inside the assigned site area before checking out."
        GeofenceValidationResult.LocationUnavailable ->
            "Location is unavailable right now. Please check GPS and try again."
        GeofenceValidationResult.RadiusUnavailable ->
            "Assigned site geofence is unavailable. Contact your supervisor."
        is GeofenceValidationResult.InsideRadius ->
            "Unable to complete attendance action. Please try again or contact your supervisor."
    }
}

/**
 * The server's operatorStatus wins. The raw incidentStatus is mapped only when operatorStatus is
 * null.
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
 * Case-insensitive. Closed and resolved merge into Resolved, and any unrecognised or empty value
 * becomes Open.
 */
private fun String.toOperatorIncidentStatus(): String {
    return when (lowercase(Locale.US)) {
        "acknowledged" -> "Acknowledged"
        "closed", "resolved" -> "Resolved"
        else -> "Open"
    }
}

/**
 * Blank content fields become null, so blank and absent read the same. A missing reportContent
 * makes all four fields null.
 */
private fun DarReportDto.toDarReport(): DarReport {
    return DarReport(
        darNumber = darNumber,
        reportDate = reportDate,
        reportStatus = reportStatus,
        submittedAt = submittedAt,
        notes = notes,
        reportContent = DarReportContent(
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
        actualStartTime = startTime,
        actualEndTime = endTime
    )
}

/**
 * Status comes from completedAt alone: null means pending and any value means verified. No
 * exception is attached on this path.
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
 * Fills gaps in the live payload. The name falls back to the checkpoint code and the sequence to
 * 0. Mandatory is set only when the payload says true. A server verificationStatus wins over the
 * verifiedAt inference.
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
        exceptionStatus = status,
        reason = reason,
        reasonNote = reasonNote,
        submittedAt = submittedAt,
        submittedLatitude = latitude,
        submittedLongitude = longitude,
        submittedAccuracyMeters = accuracyMeters,
        reviewedBy = reviewedBy,
        reviewedAt = reviewedAt,
        supervisorNotes = supervisorNote
    )
}

/**
 * Site, shift and attendance stay null when absent from the payload. A missing policy defaults to
 * the app being enabled with no forced update.
 */
fun BootstrapDto.toSession(): AuthSession {
    return AuthSession(
        employeeId = EmployeeId(guard.employeeId),
        userCode = guard.userCode,
        fullName = guard.fullName,
        displayName = guard.fullName,
        guardStatus = guard.status,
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
        tenantBranding = branding.toTenantBranding(),
        enabledModules = EnabledGuardModules(
            attendance = modules.attendance,
            dar = modules.dar,
            incidents = modules.incidents,
            patrol = modules.patrol
        ),
        guardAppPolicy = GuardAppPolicy(
            isEnabled = policy?.guardAppEnabled ?: true,
            forceUpdateRequired = policy?.forceUpdateRequired ?: false
        ),
        mustChangePassword = false,
        isPendingPasswordReset = true
    )
}

/**
 * Returns null when the attendance code is missing or blank, so the session never holds an empty
 * code. The stored code is trimmed.
 */
private fun BootstrapAttendanceDto.toAttendanceContextOrNull(): GuardAttendanceContext? {
    val publicCode = attendanceCode?.trim()?.takeUnless(String::isBlank) ?: return null
    return GuardAttendanceContext(
        attendanceStatus = attendanceStatus,
        attendanceCode = AttendanceCode(publicCode)
    )
}

// Placeholder session for users who must reset their password before bootstrapping.
private fun LoginUserDto.toPasswordResetRequiredSession(): AuthSession {
    // Every such session shares the same literal employee id. All modules are disabled, and site,
    // shift and attendance are null.
    return AuthSession(
        employeeId = EmployeeId("PASSWORD_RESET_REQUIRED"),
        userCode = userCode,
        fullName = fullName,
        displayName = fullName,
        guardStatus = status,
        assignedSite = null,
        currentShift = null,
        attendance = null,
        enabledModules = EnabledGuardModules(
            attendance = false,
            dar = false,
            incidents = false,
            patrol = false
        ),
        guardAppPolicy = GuardAppPolicy(),
        mustChangePassword = true,
        isPendingPasswordReset = true
    )
}

/**
 * A missing branding block gives TenantBranding defaults. Fields that are present are copied as
 * given.
 */
private fun BootstrapBrandingDto?.toTenantBranding(): TenantBranding {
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
