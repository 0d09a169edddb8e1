/*
 * Lists scans under data, and since every parameter has a default, Kotlin emits a no-arg
 * constructor, so an absent scans key leaves the empty list.
 */
package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

data class CheckpointScansDataDto(
    @SerializedName("scans")
    val scans: List<CheckpointScanDto> = emptyList()
)
