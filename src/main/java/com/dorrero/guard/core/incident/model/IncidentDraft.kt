/*
 * Incident input before submission; patrol run and checkpoint default to null when not set.
 */
package com.dorrero.guard.core.incident.model

data class IncidentDraft(
    val title: String,
    val description: String,
    val incidentType: String,
    val severity: String,
    val patrolRunNumber: String? = null,
    val patrolRouteCheckpointCode: String? = null
)
