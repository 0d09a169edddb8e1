/*
 * Gson reads an attendance record's code and status; three JSON key spellings are accepted for the
 * code.
 */
package com.dorrero.guard.core.attendance.dto

import com.google.gson.annotations.SerializedName

/**
 * Gson writes attendance_code when serializing; the two alternate names only match when reading.
 */
data class AttendanceDto(
    @SerializedName(value = "attendance_code", alternate = ["attendance_public_reference", "attendanceCode"])
    val attendanceCode: String,
    @SerializedName("attendance_status") val attendanceStatus: String
)
