package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

/**
 * Response envelope holding one patrol run.
 */
data class PatrolRunEnvelopeDto(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("data")
    val data: PatrolRunDataDto,
)
