/*
 * Gson serializes a check-out body that points at an attendance by its code, with a timestamp and
 * optional location.
 */
package com.dorrero.guard.core.attendance.dto

import com.google.gson.annotations.SerializedName

/**
 * Location and device defaults match CheckInRequestDto; attendanceCode replaces the employee,
 * shift and site fields.
 */
data class CheckOutRequestDto(
    @SerializedName("attendance_code") val attendanceCode: String,
    @SerializedName("event_timestamp") val eventTimestamp: String,
    @SerializedName("latitude") val latitude: Double? = null,
    @SerializedName("longitude") val longitude: Double? = null,
    @SerializedName("accuracy_meters") val accuracyMeters: Double? = null,
    @SerializedName("device_identifier") val deviceIdentifier: String? = "guard-android-app"
)
