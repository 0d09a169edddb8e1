package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.auth.model.AuthUserVisibleException
import com.dorrero.guard.core.location.GuardLocationProvider
import com.dorrero.guard.core.location.GuardLocationSnapshot
import com.dorrero.guard.core.location.LocationDisabledException
import com.dorrero.guard.core.location.LocationPermissionRequiredException

class BackendAuthRepository(
    private val client: SupabaseClient,
    private val api: GuardAuthApi,
    private val sessionStore: GuardSessionStore,
    private val locationProvider: GuardLocationProvider? = null,
) : AuthRepository {
    private suspend fun currentAttendanceLocationSnapshot(
        preferredLocation: GuardLocationSnapshot?,
    ): GuardLocationSnapshot {
        val provider = locationProvider ?: throw AuthUserVisibleException("Location permission is required before check-in.")
        if (!provider.permissionState().isGranted) {
            throw AuthUserVisibleException("Location permission is required before check-in.")
        }
        if (!provider.isLocationEnabled()) {
            throw AuthUserVisibleException("Turn on device location services, then try again.")
        }

        // Permission and location services are checked before a cached preferred fix is accepted,
        // so a stale fix cannot stand in for revoked access.
        preferredLocation?.takeIf { it.hasUsableAccuracy }?.let { return it }

        // Any error other than permission or disabled services becomes the generic GPS message.
        return provider.currentLocation().getOrElse { error ->
            throw when (error) {
                is LocationPermissionRequiredException -> AuthUserVisibleException("Location permission is required before check-in.")
                is LocationDisabledException -> AuthUserVisibleException("Turn on device location services, then try again.")
                else -> AuthUserVisibleException("Location is unavailable right now. Please check GPS and try again.")
            }
        }
    }

    private suspend fun currentLocationSnapshotOrNull(
        preferredLocation: GuardLocationSnapshot? = null,
    ): GuardLocationSnapshot? {
        // Unlike check-in, a usable preferred fix is returned even when there is no provider or
        // permission is off.
        preferredLocation?.takeIf { it.hasUsableAccuracy }?.let { return it }

        val provider = locationProvider ?: return null
        if (!provider.permissionState().isGranted || !provider.isLocationEnabled()) {
            return null
        }

        // Provider failures become null. This lookup never throws.
        return provider.currentLocation().getOrNull()
    }

    private suspend fun currentPatrolLocationSnapshot(): GuardLocationSnapshot {
        // A missing provider is reported as an accuracy failure here, not as a permission problem.
        val provider = locationProvider ?: throw AuthUserVisibleException("Unable to verify your location. Try again when GPS accuracy improves.")
        if (!provider.permissionState().isGranted) {
            throw AuthUserVisibleException("Location permission is required before check-in.")
        }
        if (!provider.isLocationEnabled()) {
            throw AuthUserVisibleException("Turn on device location services, then try again.")
        }

        // Patrol takes no preferred fix. It always asks for a fresh one and rejects a fix without
        // usable accuracy instead of returning it.
        return provider.currentLocation().getOrElse {
            throw AuthUserVisibleException("Location is unavailable right now. Please check GPS and try again.")
        }.takeIf { it.hasUsableAccuracy }
            ?: throw AuthUserVisibleException("Unable to verify your location. Try again when GPS accuracy improves.")
    }

}
