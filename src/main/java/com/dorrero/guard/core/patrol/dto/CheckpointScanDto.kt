/*
 * Gson maps one checkpoint scan record, keeping the number, timestamp and type as raw strings with
 * no parsing here.
 */
package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

data class CheckpointScanDto(
    @SerializedName("scan_number")
    val scanNumber: String,

    @SerializedName("checkpoint_code")
    val checkpointCode: String,

    @SerializedName("scan_timestamp")
    val scanTimestamp: String,

    @SerializedName("scan_type")
    val scanType: String
)
