/*
 * Holds a route list read from patrol_routes or its alternate key routes, plus a total that
 * defaults to zero.
 */
package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

data class PatrolRoutesDataDto(
    @SerializedName(value = "patrol_routes", alternate = ["routes"])
    val patrolRoutes: List<PatrolRouteDto> = emptyList(),
    @SerializedName("total")
    val total: Int = 0,
)
