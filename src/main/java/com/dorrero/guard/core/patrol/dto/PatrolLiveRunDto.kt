/*
 * Maps a live patrol run from the JSON keys run_number and checkpoints, with checkpoints
 * defaulting to an empty list.
 */
package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

data class PatrolLiveRunDto(
    @SerializedName("run_number")
    val runNumber: String,
    @SerializedName("checkpoints")
    val checkpoints: List<PatrolLiveCheckpointDto> = emptyList(),
)
