package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.attendance.dto.AttendanceCalendarDayDto
import com.dorrero.guard.core.attendance.dto.CheckInRequestDto
import com.dorrero.guard.core.attendance.dto.CheckOutRequestDto
import com.dorrero.guard.core.auth.api.GuardBackendApi
import com.dorrero.guard.core.auth.model.AuthSession
import com.dorrero.guard.core.auth.model.AuthUserVisibleException
import com.dorrero.guard.core.auth.storage.SecureTokenStorage
import com.dorrero.guard.core.geofence.GeofenceValidationResult
import com.dorrero.guard.core.geofence.GuardGeofenceValidator
import com.dorrero.guard.core.location.GuardLocationSnapshot
import java.time.Instant
import retrofit2.HttpException

class BackendAuthRepository(
    private val api: GuardBackendApi,
    private val tokenStorage: SecureTokenStorage
) : AuthRepository {
    override suspend fun checkIn(
        session: AuthSession,
        locationSnapshot: GuardLocationSnapshot
    ): AuthSession {
        // Missing tokens raise IllegalStateException, not a user-visible message.
        val tokens = tokenStorage.read() ?: error("Authentication session unavailable.")
        val site = session.assignedSite
            ?: throw AuthUserVisibleException("No assigned site was found. Please contact your supervisor.")
        val shift = session.currentShift
            ?: throw AuthUserVisibleException("No current shift was found. Please refresh or contact your supervisor.")
        // The checked snapshot is also the one sent, so the geofence check and the request use the
        // same coordinates.
        val snapshot = currentAttendanceLocationSnapshot(locationSnapshot)
        val geofenceResult = GuardGeofenceValidator.validate(snapshot, site)
        if (!geofenceResult.allowsCheckIn) {
            throw AuthUserVisibleException(geofenceResult.toAttendanceFailureMessage())
        }

        val attendance = try {
            // attendanceTime is the device clock as an ISO-8601 UTC Instant string, not a server
            // time.
            api.checkIn(
                bearerToken = bearerHeader(tokens),
                request = CheckInRequestDto(
                    employeeId = session.employeeId,
                    shiftCode = shift.shiftCode,
                    siteCode = site.siteCode,
                    attendanceTime = Instant.now().toString(),
                    latitude = snapshot.latitude,
                    longitude = snapshot.longitude,
                    gpsAccuracyMeters = snapshot.accuracyMeters?.toDouble()
                )
            ).data.attendance
        } catch (error: Throwable) {
            // On a conflict, fall back to a check-in the server may already hold.
            if (error is HttpException && error.code() == 409) {
                // A 409 counts as success only if the server confirms an existing check-in;
                // otherwise the conflict is rethrown as a safe attendance failure.
                return confirmedCheckedInSession(tokens) ?: throw error.toSafeAttendanceFailure()
            }
            throw error.toSafeAttendanceFailure()
        }

        // A successful response is still rejected unless the returned status is checked-in.
        if (!attendance.isCheckedInStatus()) {
            throw AuthUserVisibleException("Unable to complete attendance action. Please try again or contact your supervisor.")
        }

        // The new session is built from the server's attendance record.
        return refreshSessionWithAttendance(tokens, session, attendance)
    }

    override suspend fun checkOut(
        session: AuthSession,
        locationSnapshot: GuardLocationSnapshot
    ): AuthSession {
        val tokens = tokenStorage.read() ?: error("Authentication session unavailable.")
        // Check-out needs the open attendance code from the session and fails before any location
        // check.
        val attendanceCode = session.attendance?.attendanceCode
            ?: throw AuthUserVisibleException("Unable to complete attendance action. Please try again or contact your supervisor.")
        val site = session.assignedSite
            ?: throw AuthUserVisibleException("No assigned site was found. Please contact your supervisor.")
        val snapshot = currentAttendanceLocationSnapshot(locationSnapshot)
        val geofenceResult = GuardGeofenceValidator.validate(snapshot, site)
        // Check-out accepts only InsideRadius, which can be stricter than check-in's allowsCheckIn
        // rule.
        if (geofenceResult !is GeofenceValidationResult.InsideRadius) {
            throw AuthUserVisibleException(geofenceResult.toCheckoutFailureMessage())
        }

        val attendance = try {
            api.checkOut(
                bearerToken = bearerHeader(tokens),
                request = CheckOutRequestDto(
                    attendanceCode = attendanceCode,
                    attendanceTime = Instant.now().toString(),
                    latitude = snapshot.latitude,
                    longitude = snapshot.longitude,
                    gpsAccuracyMeters = snapshot.accuracyMeters?.toDouble()
                )
            ).data.attendance
        } catch (error: Throwable) {
            throw error.toSafeAttendanceFailure()
        }

        // A successful response is still rejected unless the returned status is completed.
        if (!attendance.isCompletedStatus()) {
            throw AuthUserVisibleException("Unable to complete attendance action. Please try again or contact your supervisor.")
        }

        return refreshSessionWithAttendance(tokens, session, attendance)
    }

    override suspend fun loadAttendanceCalendar(
        startDate: String,
        endDate: String
    ): List<AttendanceCalendarDayDto> {
        val tokens = tokenStorage.read() ?: error("Authentication session unavailable.")
        // Errors here are not converted into user-visible failures.
        return api.attendanceCalendar(
            bearerToken = bearerHeader(tokens),
            startDate = startDate,
            endDate = endDate
        ).data.attendanceDays
    }
}
