/*
 * Maps a site's code and name from JSON, along with optional coordinates and a geofence radius in
 * meters.
 */
package com.dorrero.guard.core.auth.dto

import com.google.gson.annotations.SerializedName

data class BootstrapSiteDto(
    @SerializedName("site_code") val siteCode: String,
    @SerializedName("site_name") val siteName: String,
    @SerializedName("latitude") val latitude: Double?,
    @SerializedName("longitude") val longitude: Double?,
    @SerializedName("geofence_radius_meters") val geofenceRadiusMeters: Double?,
)
