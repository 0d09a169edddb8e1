/*
 * Decides which attendance actions are enabled and what message to show. The inputs are the shift
 * status, whether an attendance code exists, location readiness and the geofence result. An
 * in-flight submission overrides everything. Otherwise the normalized status picks the branch, and
 * only scheduled shifts look at location.
 */
package com.dorrero.guard.core.attendance

import com.dorrero.guard.core.auth.model.AuthUserMessages

object AttendanceActionPolicyEvaluator {
    fun evaluate(
        attendanceStatus: String?,
        hasAttendanceCode: Boolean,
        locationReady: Boolean,
        insideGeofence: Boolean,
        isSubmitting: Boolean,
    ): AttendanceActionPolicy {
        // This is checked before status, so both actions stay locked while a submission runs,
        // whatever the shift state.
        if (isSubmitting) {
            return AttendanceActionPolicy(false, false, "Attendance action in progress.")
        }
        // For example, " Checked_In " normalizes to "checked_in" and allows check-out only with an
        // attendance code. A null or unrecognized status falls to the else branch.
        return when (attendanceStatus.normalizedStatus()) {
            "scheduled" -> scheduledPolicy(locationReady, insideGeofence)
            "checked_in", "on_break" -> AttendanceActionPolicy(
                canCheckIn = false,
                canCheckOut = hasAttendanceCode,
                disabledReason = if (hasAttendanceCode) "You are checked in. Check out when your shift is complete." else AuthUserMessages.AttendanceActionUnavailable,
            )
            "completed", "checked_out" -> AttendanceActionPolicy(false, false, AuthUserMessages.AttendanceCompleted)
            "exception" -> AttendanceActionPolicy(false, false, "Your attendance requires supervisor review.")
            else -> AttendanceActionPolicy(false, false, "Attendance actions are unavailable until a scheduled shift is loaded.")
        }
    }

    /**
     * Readiness is tested before the geofence, so an unready location reports its own message even
     * when insideGeofence is true. Check-out is never enabled here.
     */
    private fun scheduledPolicy(locationReady: Boolean, insideGeofence: Boolean): AttendanceActionPolicy =
        when {
            !locationReady -> AttendanceActionPolicy(false, false, "Location must be ready before check-in.")
            !insideGeofence -> AttendanceActionPolicy(false, false, AuthUserMessages.OutsideGeofence)
            else -> AttendanceActionPolicy(true, false, "Ready for check-in.")
        }
}
