/*
 * Holds one patrol route, read from the JSON key patrol_route or from its alternate key, route.
 */
package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

data class PatrolRouteDataDto(
    @SerializedName(value = "patrol_route", alternate = ["route"])
    val patrolRoute: PatrolRouteDto,
)
