package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

/**
 * A checkpoint on a route, as the API returns it.
 * Identified by [checkpointCode].
 */
data class RouteCheckpointDto(
    @SerializedName("route_checkpoint_code")
    val routeCheckpointCode: String? = null,
    @SerializedName("checkpoint_code")
    val checkpointCode: String,
    @SerializedName("checkpoint_name")
    val checkpointName: String,
    @SerializedName("sequence_number")
    val sequenceNumber: Int,
    @SerializedName("mandatory")
    val mandatory: Boolean,
    @SerializedName("expected_arrival_minutes")
    val expectedArrivalMinutes: Int? = null,
)
