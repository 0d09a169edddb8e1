/*
 * Immutable incident record whose type, severity and status are free-form strings rather than
 * enums.
 */
package com.dorrero.guard.core.incident.model

data class GuardIncident(
    val incidentNumber: String,
    val incidentType: String,
    val severity: String,
    val incidentStatus: String,
    val title: String,
    val description: String
)
