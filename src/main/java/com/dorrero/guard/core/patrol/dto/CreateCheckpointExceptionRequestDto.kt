/*
 * Request body for recording a checkpoint exception: only the reason is required, while the
 * checkpoint references, note and location are optional.
 */
package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

data class CreateCheckpointExceptionRequestDto(
    @SerializedName("route_checkpoint_code")
    val routeCheckpointCode: String? = null,

    @SerializedName("checkpoint_code")
    val checkpointCode: String? = null,

    @SerializedName("reason")
    val reason: String,

    @SerializedName("reason_note")
    val reasonNote: String? = null,

    @SerializedName("latitude")
    val latitude: Double? = null,

    @SerializedName("longitude")
    val longitude: Double? = null,

    @SerializedName("accuracy_meters")
    val accuracyMeters: Double? = null
)
