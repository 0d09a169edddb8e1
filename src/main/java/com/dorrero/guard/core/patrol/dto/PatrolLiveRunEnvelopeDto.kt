/*
 * Wraps a PatrolLiveRunDataDto payload under the JSON key data, next to a success flag.
 */
package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

data class PatrolLiveRunEnvelopeDto(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("data")
    val data: PatrolLiveRunDataDto,
)
