/*
 * Gson-mapped reply to a location ping, carrying only its success flag.
 */
package com.dorrero.guard.core.auth.dto

import com.google.gson.annotations.SerializedName

data class LocationPingEnvelopeDto(
    @SerializedName("success") val success: Boolean,
)
