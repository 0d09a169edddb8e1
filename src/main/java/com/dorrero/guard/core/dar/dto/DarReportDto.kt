/*
 * Describes one report record in JSON through Gson: number, employee, site, date and status are
 * required strings, while supervisor, shift, submission time, notes and content are optional.
 */
package com.dorrero.guard.core.dar.dto

import com.google.gson.annotations.SerializedName

/**
 * Dates, times and status stay raw strings, and this class does no parsing or format checking of
 * them; reportContent nests the sections of DarReportContentDto.
 */
data class DarReportDto(
    @SerializedName("dar_number") val darNumber: String,
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("site_code") val siteCode: String,
    @SerializedName("supervisor_code") val supervisorCode: String? = null,
    @SerializedName("shift_code") val shiftCode: String? = null,
    @SerializedName("report_date") val reportDate: String,
    @SerializedName("report_status") val reportStatus: String,
    @SerializedName("submitted_at") val submittedAt: String? = null,
    @SerializedName("notes") val notes: String? = null,
    @SerializedName("report_content") val reportContent: DarReportContentDto? = null
)
