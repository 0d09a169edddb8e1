/*
 * Gson-mapped wrapper holding the single scan found under the response's data object.
 */
package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

data class CheckpointScanDataDto(
    @SerializedName("scan")
    val scan: CheckpointScanDto
)
