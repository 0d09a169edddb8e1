package com.dorrero.guard.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * One location fix of a checked-in guard; capturedAt is the fix time as ISO-8601 UTC text.
 */
data class LocationPingRequestDto(
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("accuracy_meters") val accuracyMeters: Double,
    @SerializedName("captured_at") val capturedAt: String,
)
