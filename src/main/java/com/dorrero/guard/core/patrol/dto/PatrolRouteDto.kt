/*
 * Maps one patrol route's JSON fields to Kotlin properties. Only estimated_duration_minutes is
 * nullable with a default, so every other field is declared as a required, non-null value.
 */
package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

data class PatrolRouteDto(
    @SerializedName("route_code")
    val routeCode: String,
    @SerializedName("site_code")
    val siteCode: String,
    @SerializedName("route_name")
    val routeName: String,
    @SerializedName("route_type")
    val routeType: String,
    @SerializedName("estimated_duration_minutes")
    val estimatedDurationMinutes: Int? = null,
    @SerializedName("status")
    val status: String,
)
