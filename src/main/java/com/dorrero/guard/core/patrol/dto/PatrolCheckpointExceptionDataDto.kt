/*
 * Wraps one checkpoint exception under the JSON key checkpoint_exception for Gson parsing.
 */
package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

data class PatrolCheckpointExceptionDataDto(
    @SerializedName("checkpoint_exception")
    val checkpointException: PatrolCheckpointExceptionDto,
)
