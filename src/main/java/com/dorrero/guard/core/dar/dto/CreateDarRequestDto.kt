/*
 * Request body for creating a report for an employee at a site on a given date, carrying its
 * status, optional shift, notes and submit time.
 */
package com.dorrero.guard.core.dar.dto

import com.google.gson.annotations.SerializedName

data class CreateDarRequestDto(
    @SerializedName("employee_id")
    val employeeId: String,
    @SerializedName("site_code")
    val siteCode: String,
    @SerializedName("shift_code")
    val shiftCode: String? = null,
    @SerializedName("report_date")
    val reportDate: String,
    @SerializedName("report_status")
    val reportStatus: String,
    @SerializedName("submitted_at")
    val submittedAt: String? = null,
    @SerializedName("notes")
    val notes: String? = null,
    @SerializedName("entries")
    val entries: List<CreateDarEntryRequestDto> = emptyList()
)
