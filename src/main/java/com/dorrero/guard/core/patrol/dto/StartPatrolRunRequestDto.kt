package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

/**
 * Request body that starts a patrol run.
 * The guard running it is identified by `employee_id`.
 */
data class StartPatrolRunRequestDto(
    @SerializedName("route_code")
    val routeCode: String,
    @SerializedName("employee_id")
    val employeeId: String,
    @SerializedName("scheduled_start_time")
    val scheduledStartTime: String? = null,
    @SerializedName("notes")
    val notes: String? = null,
)
