/*
 * Gson model of one calendar day, mapping snake_case JSON keys onto properties. Date and
 * attendance status are non-nullable in Kotlin. Shift, site, times and minute counts are optional.
 * The exception counts and the missed flag carry defaults.
 */
package com.dorrero.guard.core.attendance.dto

import com.google.gson.annotations.SerializedName

/**
 * Scheduled and actual times stay as strings, as received, because this model does not parse or
 * validate them.
 */
data class AttendanceCalendarDayDto(
    @SerializedName("date") val date: String,
    @SerializedName("attendance_code") val attendanceCode: String? = null,
    @SerializedName("shift_code") val shiftCode: String? = null,
    @SerializedName("shift_name") val shiftName: String? = null,
    @SerializedName("site_code") val siteCode: String? = null,
    @SerializedName("site_name") val siteName: String? = null,
    @SerializedName("attendance_status") val attendanceStatus: String,
    @SerializedName("scheduled_start_time") val scheduledStartTime: String? = null,
    @SerializedName("scheduled_end_time") val scheduledEndTime: String? = null,
    @SerializedName("actual_check_in_time") val actualCheckInTime: String? = null,
    @SerializedName("actual_check_out_time") val actualCheckOutTime: String? = null,
    @SerializedName("worked_minutes") val workedMinutes: Int? = null,
    @SerializedName("late_minutes") val lateMinutes: Int? = null,
    @SerializedName("early_checkout_minutes") val earlyCheckoutMinutes: Int? = null,
    @SerializedName("exception_count") val exceptionCount: Int = 0,
    @SerializedName("open_exception_count") val openExceptionCount: Int = 0,
    @SerializedName("missed") val missed: Boolean = false,
)
