/*
 * Gson reads a JSON response wrapper into a success flag and a calendar payload.
 */
package com.dorrero.guard.core.attendance.dto

import com.google.gson.annotations.SerializedName

data class AttendanceCalendarEnvelopeDto(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: AttendanceCalendarDataDto
)
