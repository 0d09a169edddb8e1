/*
 * Single-scan response: a success flag beside the data wrapper that holds the scan.
 */
package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

data class CheckpointScanEnvelopeDto(
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("data")
    val data: CheckpointScanDataDto
)
