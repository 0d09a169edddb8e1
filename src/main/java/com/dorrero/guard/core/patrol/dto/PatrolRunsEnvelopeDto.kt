package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

/**
 * Response envelope holding the list of patrol runs.
 */
data class PatrolRunsEnvelopeDto(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("data")
    val data: PatrolRunsDataDto,
)
