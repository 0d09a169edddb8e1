/*
 * Contract for permission state, location availability and one-shot position lookup.
 */
package com.dorrero.guard.core.location

interface GuardLocationProvider {
    fun permissionState(): LocationPermissionState

    fun isLocationEnabled(): Boolean

    suspend fun currentLocation(): Result<GuardLocationSnapshot>
}
