package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

/**
 * Envelope de respuesta con la lista de ejecuciones de recorrido.
 */
data class PatrolRunsEnvelopeDto(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("data")
    val data: PatrolRunsDataDto,
)
