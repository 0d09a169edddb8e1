/*
 * Decides whether a guard's current location permits check-in at the assigned site. It first
 * rejects unusable locations, then rejects incomplete site geofences, then measures haversine
 * distance and compares it with the radius. Each outcome is returned as a GeofenceValidationResult
 * case.
 */
package com.dorrero.guard.core.geofence

import com.dorrero.guard.core.auth.model.GuardSiteContext
import com.dorrero.guard.core.location.GuardLocationSnapshot

object GuardGeofenceValidator {
    fun validate(
        currentLocation: GuardLocationSnapshot?,
        assignedSite: GuardSiteContext?,
    ): GeofenceValidationResult {
        // Location is checked first, so a missing location reports LocationUnavailable even when
        // the site is also incomplete.
        if (currentLocation == null || !currentLocation.hasUsableAccuracy) {
            return GeofenceValidationResult.LocationUnavailable
        }

        val siteLatitude = assignedSite?.latitude
        val siteLongitude = assignedSite?.longitude
        val geofenceRadiusMeters = assignedSite?.geofenceRadiusMeters
        if (siteLatitude == null || siteLongitude == null || geofenceRadiusMeters == null || geofenceRadiusMeters <= 0.0) {
            return GeofenceValidationResult.RadiusUnavailable
        }

        val distanceMeters = DistanceCalculator.distanceMeters(
            fromLatitude = currentLocation.latitude,
            fromLongitude = currentLocation.longitude,
            toLatitude = siteLatitude,
            toLongitude = siteLongitude,
        )

        // The boundary counts as inside, so a distance of 150.0 m against a 150.0 m radius gives
        // InsideRadius.
        return if (distanceMeters <= geofenceRadiusMeters) {
            GeofenceValidationResult.InsideRadius(
                distanceMeters = distanceMeters,
                radiusMeters = geofenceRadiusMeters,
            )
        } else {
            GeofenceValidationResult.OutsideRadius(
                distanceMeters = distanceMeters,
                radiusMeters = geofenceRadiusMeters,
            )
        }
    }
}
