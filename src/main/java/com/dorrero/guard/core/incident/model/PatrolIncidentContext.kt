/*
 * Patrol run number is required here; checkpoint code and name may be null.
 */
package com.dorrero.guard.core.incident.model

data class PatrolIncidentContext(
    val patrolRunNumber: String,
    val patrolRouteCheckpointCode: String? = null,
    val checkpointName: String? = null
)
