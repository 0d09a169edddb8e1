/*
 * Request body for creating an incident report, where Gson SerializedName annotations map each
 * property to a snake_case JSON key.
 */
package com.dorrero.guard.core.incident.dto

import com.google.gson.annotations.SerializedName

/**
 * Status defaults to reported, and the shift, coordinate, notes and patrol fields are optional
 * with null defaults. Timestamps are plain strings whose format this class does not check.
 */
data class CreateIncidentRequestDto(
    @SerializedName("employee_id")
    val employeeId: String,
    @SerializedName("site_code")
    val siteCode: String,
    @SerializedName("shift_code")
    val shiftCode: String? = null,
    @SerializedName("incident_type")
    val incidentType: String,
    @SerializedName("severity")
    val severity: String,
    @SerializedName("incident_status")
    val incidentStatus: String = "reported",
    @SerializedName("occurred_at")
    val occurredAt: String,
    @SerializedName("reported_at")
    val reportedAt: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("latitude")
    val latitude: Double? = null,
    @SerializedName("longitude")
    val longitude: Double? = null,
    @SerializedName("notes")
    val notes: String? = null,
    @SerializedName("patrol_run_number")
    val patrolRunNumber: String? = null,
    @SerializedName("patrol_route_checkpoint_code")
    val patrolRouteCheckpointCode: String? = null,
)
