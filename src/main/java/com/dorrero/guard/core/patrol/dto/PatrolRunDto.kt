package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

/**
 * A patrol run as the API returns it.
 * Identified by `runNumber`, not by a numeric id.
 */
data class PatrolRunDto(
    @SerializedName("run_number")
    val runNumber: String,
    @SerializedName("route_code")
    val routeCode: String,
    @SerializedName("run_status")
    val runStatus: String,
    @SerializedName("completion_percentage")
    val completionPercentage: Int,
    @SerializedName("scheduled_start_time")
    val scheduledStartTime: String? = null,
    @SerializedName("scheduled_end_time")
    val scheduledEndTime: String? = null,
    @SerializedName("start_time")
    val startTime: String? = null,
    @SerializedName("end_time")
    val endTime: String? = null,
)
