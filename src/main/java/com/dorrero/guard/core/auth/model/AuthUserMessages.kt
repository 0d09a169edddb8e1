/*
 * Holds fixed user-facing strings for login, attendance, DAR, incident and patrol failures, plus a
 * set listing all of them. Each const val is inlined at compile time into callers as a plain
 * String, so the text itself is the identity. Any code comparing a message against these values,
 * directly or through the set, matches only on exact character-for-character equality.
 */
package com.dorrero.guard.core.auth.model

/**
 * A Kotlin object, so there is one shared instance with no state besides these constants and the
 * set, which is built once on first access.
 */
object AuthUserMessages {
    const val InvalidCredentials = "Invalid Employee ID or password."
    const val NetworkUnavailable = "Unable to connect to BravoOs. Please check your internet connection and try again."
    const val BootstrapUnavailable = "Login successful, but guard profile could not be loaded. Please try again or contact your supervisor."
    const val TenantUnavailable = "BravoOs tenant could not be verified. Please check the demo configuration and try again."
    const val ModuleDisabled = "The Guard App is not enabled for this tenant or role. Please contact your supervisor."
    const val ForceUpdateRequired = "A BravoOs Guard App update is required before you can continue."
    const val NoAssignedSite = "No assigned site was found. Please contact your supervisor."
    /**
     * This and DarCurrentShiftUnavailable both describe a missing shift but stay separate strings,
     * so the two cases remain distinguishable by text.
     */
    const val NoCurrentShift = "No current shift was found. Please refresh or contact your supervisor."
    const val DarCurrentShiftUnavailable = "No active shift is available for DAR submission. Please refresh or contact your supervisor."
    const val LocationPermissionDenied = "Location permission is required before check-in."
    const val GpsDisabled = "Turn on device location services, then try again."
    const val LocationUnavailable = "Location is unavailable right now. Please check GPS and try again."
    /**
     * Check-in and checkout use separate geofence strings; the checkout variant follows.
     */
    const val OutsideGeofence = "You must be inside the assigned site area before checking in."
    const val OutsideGeofenceCheckout = "You must be inside the assigned site area before checking out."
    const val SiteGeofenceUnavailable = "Assigned site geofence is unavailable. Contact your supervisor."
    const val AttendanceActionUnavailable = "Unable to complete attendance action. Please try again or contact your supervisor."
    const val AlreadyCheckedIn = "You are already checked in."
    const val AttendanceCompleted = "Your shift attendance is already completed."
    const val IncidentSubmissionUnavailable = "Unable to submit incident report. Please try again or contact your supervisor."
    const val DarPermissionUnavailable = "You do not have permission to complete this DAR action. Please contact your supervisor."
    const val DarContextUnavailable = "Current shift attendance was not found for DAR submission. Please refresh and try again."
    const val GuardWorkflowUnavailable = "Unable to complete this guard workflow. Please refresh and try again."
    const val PatrolLocationVerificationUnavailable = "Unable to verify your location. Try again when GPS accuracy improves."
    const val PatrolCheckpointOutsideRadius = "Move closer to the checkpoint to verify it."
    const val PatrolCheckpointAlreadyVerified = "This checkpoint is already verified for the active patrol."
    const val PatrolCheckpointUnavailable = "Checkpoint is not part of the active patrol route or is unavailable."
    const val PatrolRunUnavailable = "Active patrol run is unavailable for checkpoint verification."
    const val PatrolCompletionUnavailable = "Active patrol run is unavailable for completion."
    /**
     * Lists every one of the 28 constants above. A new constant is absent from this set until it
     * is added here too. Because setOf collapses equal strings, two constants given identical text
     * would count once. Membership uses String equality, so a message with different casing or an
     * extra space is not found.
     */
    val safeMessages: Set<String> =
        setOf(
            InvalidCredentials,
            NetworkUnavailable,
            BootstrapUnavailable,
            TenantUnavailable,
            ModuleDisabled,
            ForceUpdateRequired,
            NoAssignedSite,
            NoCurrentShift,
            DarCurrentShiftUnavailable,
            LocationPermissionDenied,
            GpsDisabled,
            LocationUnavailable,
            OutsideGeofence,
            OutsideGeofenceCheckout,
            SiteGeofenceUnavailable,
            AttendanceActionUnavailable,
            AlreadyCheckedIn,
            AttendanceCompleted,
            IncidentSubmissionUnavailable,
            DarPermissionUnavailable,
            DarContextUnavailable,
            GuardWorkflowUnavailable,
            PatrolLocationVerificationUnavailable,
            PatrolCheckpointOutsideRadius,
            PatrolCheckpointAlreadyVerified,
            PatrolCheckpointUnavailable,
            PatrolRunUnavailable,
            PatrolCompletionUnavailable,
        )
}
