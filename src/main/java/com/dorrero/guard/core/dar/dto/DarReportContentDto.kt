/*
 * Holds four optional free-text report sections, mapped by Gson from snake_case JSON keys such as
 * additional_notes; each may be null.
 */
package com.dorrero.guard.core.dar.dto

import com.google.gson.annotations.SerializedName

data class DarReportContentDto(
    @SerializedName("summary") val summary: String? = null,
    @SerializedName("observations") val observations: String? = null,
    @SerializedName("issues") val issues: String? = null,
    @SerializedName("additional_notes") val additionalNotes: String? = null
)
