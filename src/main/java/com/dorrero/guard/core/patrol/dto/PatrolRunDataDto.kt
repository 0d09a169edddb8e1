package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

/**
 * Cola con que el backend envuelve una ejecución de recorrido.
 */
data class PatrolRunDataDto(
    @SerializedName("patrol_run")
    val patrolRun: PatrolRunDto
)
