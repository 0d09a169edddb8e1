/*
 * Request body for updating a report: status is required, submitted_at and notes are optional, and
 * entries default to an empty list rather than null.
 */
package com.dorrero.guard.core.dar.dto

import com.google.gson.annotations.SerializedName

data class UpdateDarRequestDto(
    @SerializedName("report_status") val reportStatus: String,
    @SerializedName("submitted_at") val submittedAt: String? = null,
    @SerializedName("notes") val notes: String? = null,
    @SerializedName("entries") val entries: List<CreateDarEntryRequestDto> = emptyList()
)
