package com.dorrero.guard.core.incident.dto

import com.google.gson.annotations.SerializedName

/**
 * Single-incident response of createIncident and sendSos; the incident sits at data.incident.
 */
data class IncidentEnvelopeDto(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: IncidentDataDto,
)

/**
 * Holds the single incident found under the envelope's data key.
 */
data class IncidentDataDto(
    @SerializedName("incident") val incident: IncidentDto,
)
