package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

/**
 * The backend's wrapper around one patrol run.
 */
data class PatrolRunDataDto(
    @SerializedName("patrol_run")
    val patrolRun: PatrolRunDto
)
