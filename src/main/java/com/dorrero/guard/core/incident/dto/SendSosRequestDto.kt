package com.dorrero.guard.core.incident.dto

import com.google.gson.annotations.SerializedName

/**
 * Every field may be null, so an SOS still goes out without a location; default Gson settings
 * leave nulls out of the JSON.
 */
data class SendSosRequestDto(
    @SerializedName("location_text") val locationText: String? = null,
    @SerializedName("latitude") val latitude: Double? = null,
    @SerializedName("longitude") val longitude: Double? = null,
)
