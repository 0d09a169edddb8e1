package com.dorrero.guard.core.incident.dto

import com.google.gson.annotations.SerializedName

/**
 * A checked-in guard's inside/outside state at one fix; distance and radius are null only when no
 * comparison was made.
 */
data class GeofenceAlertRequestDto(
    @SerializedName("is_inside_radius") val isInsideRadius: Boolean,
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("distance_meters") val distanceMeters: Double?,
    @SerializedName("radius_meters") val radiusMeters: Double?,
    @SerializedName("captured_at") val capturedAt: String,
)
