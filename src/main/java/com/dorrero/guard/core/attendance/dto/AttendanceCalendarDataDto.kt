/*
 * Gson model wrapping the per-day attendance records of a calendar response.
 */
package com.dorrero.guard.core.attendance.dto

import com.google.gson.annotations.SerializedName

data class AttendanceCalendarDataDto(
    @SerializedName("attendance_days") val attendanceDays: List<AttendanceCalendarDayDto> = emptyList(),
)
