/*
 * Maps the JSON array route_checkpoints to a list of RouteCheckpointDto, which defaults to empty.
 */
package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

data class PatrolRouteCheckpointsDataDto(
    @SerializedName("route_checkpoints")
    val routeCheckpoints: List<RouteCheckpointDto> = emptyList(),
)
