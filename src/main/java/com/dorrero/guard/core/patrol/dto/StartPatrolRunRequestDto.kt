package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

/**
 * Body de la petición para iniciar una ejecución de recorrido.
 * Se identifica al ejecutor por `employee_id`.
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
