/*
 * A list of reports with a separate total count; they default to an empty list and zero.
 */
package com.dorrero.guard.core.dar.dto

import com.google.gson.annotations.SerializedName

data class DarListDataDto(
    @SerializedName("reports")
    val reports: List<DarReportDto> = emptyList(),
    @SerializedName("total")
    val total: Int = 0
)
