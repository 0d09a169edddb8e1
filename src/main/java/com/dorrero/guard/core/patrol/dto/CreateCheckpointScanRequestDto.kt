/*
 * Request body for submitting a checkpoint scan, where only the checkpoint code and timestamp must
 * be supplied and the rest fall back to defaults.
 */
package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

data class CreateCheckpointScanRequestDto(
    @SerializedName("checkpoint_code")
    val checkpointCode: String,

    @SerializedName("scan_type")
    val scanType: String = "manual",

    @SerializedName("scan_timestamp")
    val scanTimestamp: String,

    @SerializedName("latitude")
    val latitude: Double? = null,

    @SerializedName("longitude")
    val longitude: Double? = null,

    @SerializedName("accuracy_meters")
    val accuracyMeters: Double? = null,

    @SerializedName("device_identifier")
    val deviceIdentifier: String? = "guard-android-app",

    @SerializedName("notes")
    val notes: String? = null
)
