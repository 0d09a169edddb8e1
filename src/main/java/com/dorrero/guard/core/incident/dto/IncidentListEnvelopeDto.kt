package com.dorrero.guard.core.incident.dto

import com.google.gson.annotations.SerializedName

/**
 * Incident list response; the incidents sit at data.incidents.
 */
data class IncidentListEnvelopeDto(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: IncidentListDataDto,
)

/**
 * Every parameter has a default, so a missing incidents key gives an empty list.
 */
data class IncidentListDataDto(
    @SerializedName("incidents") val incidents: List<IncidentDto> = emptyList(),
)
