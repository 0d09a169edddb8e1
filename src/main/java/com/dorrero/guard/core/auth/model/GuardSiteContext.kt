/*
 * Value object describing a site by code and name, with latitude, longitude and geofence radius
 * each nullable, compared by value.
 */
package com.dorrero.guard.core.auth.model

import com.dorrero.guard.core.model.SiteCode

data class GuardSiteContext(
    val siteCode: SiteCode,
    val siteName: String,
    val latitude: Double?,
    val longitude: Double?,
    val geofenceRadiusMeters: Double?
)
