package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

/** `data.route_checkpoints[]` wrapper */
data class PatrolRouteCheckpointsEnvelopeDto(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("data")
    val data: PatrolRouteCheckpointsDataDto,
)
