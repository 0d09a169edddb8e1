/*
 * Outer JSON response: a success flag plus the checkpoint exception payload under data.
 */
package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

data class PatrolCheckpointExceptionEnvelopeDto(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("data")
    val data: PatrolCheckpointExceptionDataDto,
)
