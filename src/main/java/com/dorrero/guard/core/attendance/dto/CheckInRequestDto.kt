/*
 * Gson serializes a check-in body with snake_case keys for employee, shift, site, timestamp and
 * optional location.
 */
package com.dorrero.guard.core.attendance.dto

import com.google.gson.annotations.SerializedName

/**
 * Kotlin defaults fill in attendanceSource and deviceIdentifier when callers omit them; with
 * Gson's default settings, null location fields produce no keys at all.
 */
data class CheckInRequestDto(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("shift_code") val shiftCode: String,
    @SerializedName("site_code") val siteCode: String,
    @SerializedName("attendance_source") val attendanceSource: String = "guard_app",
    @SerializedName("event_timestamp") val eventTimestamp: String,
    @SerializedName("latitude") val latitude: Double? = null,
    @SerializedName("longitude") val longitude: Double? = null,
    @SerializedName("accuracy_meters") val accuracyMeters: Double? = null,
    @SerializedName("device_identifier") val deviceIdentifier: String? = "guard-android-app"
)
