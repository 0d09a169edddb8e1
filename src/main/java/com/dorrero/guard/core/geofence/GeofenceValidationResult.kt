/*
 * Models the outcome of a geofence check as four cases, each with a fixed label, a user message
 * and a flag for whether check-in is allowed. Only InsideRadius allows check-in. Only the two
 * radius cases carry distance and radius values, and the two unavailable cases report both as
 * null.
 */
package com.dorrero.guard.core.geofence

import com.dorrero.guard.core.auth.model.AuthUserMessages

sealed interface GeofenceValidationResult {
    val allowsCheckIn: Boolean
    val label: String
    val message: String
    val distanceMeters: Double?
    val radiusMeters: Double?

    data class InsideRadius(
        override val distanceMeters: Double,
        override val radiusMeters: Double,
    ) : GeofenceValidationResult {
        override val allowsCheckIn: Boolean = true
        override val label: String = "Inside assigned site"
        override val message: String = "You are inside the assigned site area."
    }

    data class OutsideRadius(
        override val distanceMeters: Double,
        override val radiusMeters: Double,
    ) : GeofenceValidationResult {
        override val allowsCheckIn: Boolean = false
        override val label: String = "Outside assigned site"
        override val message: String = AuthUserMessages.OutsideGeofence
    }

    /**
     * Returned when there is no location snapshot or its accuracy is not usable, before any site
     * data is read.
     */
    data object LocationUnavailable : GeofenceValidationResult {
        override val allowsCheckIn: Boolean = false
        override val label: String = "Location unavailable"
        override val message: String = "Refresh location before checking in."
        override val distanceMeters: Double? = null
        override val radiusMeters: Double? = null
    }

    /**
     * Returned when the site lacks coordinates or has a missing, zero or negative radius.
     */
    data object RadiusUnavailable : GeofenceValidationResult {
        override val allowsCheckIn: Boolean = false
        override val label: String = "Site geofence unavailable"
        override val message: String = AuthUserMessages.SiteGeofenceUnavailable
        override val distanceMeters: Double? = null
        override val radiusMeters: Double? = null
    }
}
