package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

/** Cola con que el backend devuelve la lista de ejecuciones de recorrido. */
data class PatrolRunsDataDto(
    @SerializedName("patrol_runs")
    val patrolRuns: List<PatrolRunDto> = emptyList(),
    @SerializedName("total")
    val total: Int = 0,
)
