/*
 * Holds the bootstrap attendance block for Gson; the code is read from any of three keys and
 * written as attendance_code.
 */
package com.dorrero.guard.core.auth.dto

import com.google.gson.annotations.SerializedName

data class BootstrapAttendanceDto(
    @SerializedName("attendance_status")
    val attendanceStatus: String,

    @SerializedName(value = "attendance_code", alternate = ["attendance_public_reference", "attendanceCode"])
    val attendanceCode: String?
)
