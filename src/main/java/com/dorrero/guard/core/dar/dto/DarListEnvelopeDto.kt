/*
 * Top-level response for a report list: a success flag plus the list data.
 */
package com.dorrero.guard.core.dar.dto

import com.google.gson.annotations.SerializedName

data class DarListEnvelopeDto(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("data")
    val data: DarListDataDto
)
