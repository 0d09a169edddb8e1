package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

/** The backend's wrapper around the list of patrol runs. */
data class PatrolRunsDataDto(
    @SerializedName("patrol_runs")
    val patrolRuns: List<PatrolRunDto> = emptyList(),
    @SerializedName("total")
    val total: Int = 0,
)
