/*
 * Wraps the single report found under the "data" key of a response.
 */
package com.dorrero.guard.core.dar.dto

import com.google.gson.annotations.SerializedName

data class DarDataDto(
    @SerializedName("report")
    val report: DarReportDto
)
