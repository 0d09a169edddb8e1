/*
 * Gson reads a JSON response wrapper into a success flag and the attendance payload.
 */
package com.dorrero.guard.core.attendance.dto

import com.google.gson.annotations.SerializedName

data class AttendanceEnvelopeDto(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: AttendanceDataDto
)
