/*
 * Gson reads the attendance object found under a response's data field.
 */
package com.dorrero.guard.core.attendance.dto

import com.google.gson.annotations.SerializedName

data class AttendanceDataDto(
    @SerializedName("attendance") val attendance: AttendanceDto
)
