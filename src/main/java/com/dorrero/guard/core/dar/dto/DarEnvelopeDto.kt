/*
 * Top-level response for one report: a success flag plus the data wrapper.
 */
package com.dorrero.guard.core.dar.dto

import com.google.gson.annotations.SerializedName

data class DarEnvelopeDto(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("data")
    val data: DarDataDto
)
