/*
 * Combines location permission, the device location switch and an optional location fix into one
 * readiness value with display text. The three companion factories build a state from a permission
 * result, a fresh snapshot or a failed lookup. withDeviceState re-derives the state when
 * permission or the switch changes. readiness drives readinessLabel and message, while
 * permissionLabel reads only the permission fields. Each update returns a new instance.
 */
package com.dorrero.guard.ui.screens.attendance

import com.dorrero.guard.core.auth.model.AuthUserMessages
import com.dorrero.guard.core.location.GuardLocationSnapshot
import com.dorrero.guard.core.location.LocationDisabledException
import com.dorrero.guard.core.location.LocationPermissionRequiredException
import com.dorrero.guard.core.location.LocationPermissionState

/**
 * The factories and withDeviceState set readiness. Only fromSnapshot and the snapshot branch of
 * withDeviceState keep a snapshot.
 */
internal data class LocationUiState(
    val permissionState: LocationPermissionState,
    val readiness: LocationReadiness,
    val isRefreshing: Boolean = false,
    val snapshot: GuardLocationSnapshot? = null,
    val permissionPermanentlyDenied: Boolean = false
) {
    /**
     * Granted is checked first, so a grant after a permanent denial shows Granted even if the
     * denied flag is still set.
     */
    val permissionLabel: String
        get() = when {
            permissionState.isGranted -> "Granted"
            permissionPermanentlyDenied -> "Denied"
            else -> "Required"
        }

    /**
     * The when is exhaustive, so a new enum value fails to compile until it has a label here and
     * in message.
     */
    val readinessLabel: String
        get() = when (readiness) {
            LocationReadiness.PermissionPermanentlyDenied -> "Open settings"
            LocationReadiness.PermissionRequired -> "Permission required"
            LocationReadiness.LocationDisabled -> "Location disabled"
            LocationReadiness.LocationUnavailable -> "Location unavailable"
            LocationReadiness.LocationReady -> "Location ready"
            LocationReadiness.AccuracyTooLow -> "Accuracy too low"
        }

    val message: String
        get() = when (readiness) {
            LocationReadiness.PermissionPermanentlyDenied ->
                "Location permission is denied. Open app settings and allow location to continue."
            LocationReadiness.PermissionRequired ->
                "Allow location access so BravoOs can verify attendance at your assigned site."
            LocationReadiness.LocationDisabled ->
                "Turn on device location services, then refresh location."
            LocationReadiness.LocationUnavailable ->
                AuthUserMessages.LocationUnavailable
            LocationReadiness.LocationReady ->
                "Location is ready for future attendance verification."
            LocationReadiness.AccuracyTooLow ->
                "Location was found, but accuracy is too low for attendance verification."
        }

    // Keeps the current snapshot while permission and location services still allow using it.
    fun withDeviceState(
        permissionState: LocationPermissionState,
        locationEnabled: Boolean,
        permissionPermanentlyDenied: Boolean
    ): LocationUiState {
        // All three conditions must hold to keep the fix. Losing permission or location, or having
        // no fix yet, falls back to fromPermission, which drops the snapshot.
        return if (permissionState.isGranted && locationEnabled && snapshot != null) {
            // copy keeps snapshot and isRefreshing. The denied flag is forced false because
            // permission is granted on this branch.
            copy(
                permissionState = permissionState,
                permissionPermanentlyDenied = false,
                readiness = if (snapshot.hasUsableAccuracy) {
                    // Readiness comes from the kept fix's accuracy. A fix without usable accuracy
                    // stays AccuracyTooLow after a permission refresh.
                    LocationReadiness.LocationReady
                } else {
                    LocationReadiness.AccuracyTooLow
                }
            )
        } else {
            // Rebuilt from scratch, so snapshot and isRefreshing return to their defaults.
            fromPermission(
                permissionState = permissionState,
                locationEnabled = locationEnabled,
                permissionPermanentlyDenied = permissionPermanentlyDenied
            )
        }
    }

    companion object {
        /**
         * Builds a state with no fix. With permission granted and location on, it still reports
         * LocationUnavailable until a snapshot arrives.
         */
        fun fromPermission(
            permissionState: LocationPermissionState,
            locationEnabled: Boolean,
            permissionPermanentlyDenied: Boolean = false
        ): LocationUiState {
            return LocationUiState(
                permissionState = permissionState,
                readiness = when {
                    // A permanent denial counts only while permission is not granted. The stored
                    // flag below uses the same check.
                    permissionPermanentlyDenied && !permissionState.isGranted ->
                        LocationReadiness.PermissionPermanentlyDenied
                    !permissionState.isGranted -> LocationReadiness.PermissionRequired
                    // Checked after permission, so an app without permission and with location off
                    // shows PermissionRequired.
                    !locationEnabled -> LocationReadiness.LocationDisabled
                    else -> LocationReadiness.LocationUnavailable
                },
                permissionPermanentlyDenied = permissionPermanentlyDenied && !permissionState.isGranted
            )
        }

        /**
         * Keeps the snapshot even when readiness reports missing permission or location.
         * withDeviceState can then reuse it once both recover.
         */
        fun fromSnapshot(
            permissionState: LocationPermissionState,
            locationEnabled: Boolean,
            snapshot: GuardLocationSnapshot
        ): LocationUiState {
            return LocationUiState(
                permissionState = permissionState,
                readiness = when {
                    // Permission and the location switch outrank accuracy, so a good fix still
                    // shows PermissionRequired if permission was revoked.
                    !permissionState.isGranted -> LocationReadiness.PermissionRequired
                    !locationEnabled -> LocationReadiness.LocationDisabled
                    snapshot.hasUsableAccuracy -> LocationReadiness.LocationReady
                    else -> LocationReadiness.AccuracyTooLow
                },
                snapshot = snapshot
            )
        }

        /**
         * Maps a failed lookup without a snapshot, and the denied flag stays false.
         */
        fun fromFailure(
            permissionState: LocationPermissionState,
            locationEnabled: Boolean,
            error: Throwable
        ): LocationUiState {
            return LocationUiState(
                permissionState = permissionState,
                readiness = when {
                    // The exception type wins, so a permission exception gives PermissionRequired
                    // even when permissionState reports granted.
                    error is LocationPermissionRequiredException -> LocationReadiness.PermissionRequired
                    !permissionState.isGranted -> LocationReadiness.PermissionRequired
                    // Either a LocationDisabledException or the switch being off gives
                    // LocationDisabled. Any other error becomes LocationUnavailable.
                    error is LocationDisabledException || !locationEnabled -> LocationReadiness.LocationDisabled
                    else -> LocationReadiness.LocationUnavailable
                }
            )
        }
    }
}
