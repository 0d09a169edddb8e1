package com.dorrero.guard.core.incident.dto

import com.google.gson.annotations.SerializedName

/**
 * One incident as the server returns it. operatorStatus may be absent, in which case callers map
 * incidentStatus instead.
 */
data class IncidentDto(
    @SerializedName("incident_number") val incidentNumber: String,
    @SerializedName("incident_type") val incidentType: String,
    @SerializedName("severity") val severity: String,
    @SerializedName("incident_status") val incidentStatus: String,
    @SerializedName("operator_status") val operatorStatus: String? = null,
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String,
)
