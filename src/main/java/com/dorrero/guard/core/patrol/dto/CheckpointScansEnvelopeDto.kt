/*
 * Scan-list response: a success flag beside the data wrapper holding every returned scan.
 */
package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

data class CheckpointScansEnvelopeDto(
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("data")
    val data: CheckpointScansDataDto
)
