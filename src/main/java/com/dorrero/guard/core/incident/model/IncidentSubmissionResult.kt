/*
 * Immutable value carrying an incident's number, status and title after submission.
 */
package com.dorrero.guard.core.incident.model

data class IncidentSubmissionResult(
    val incidentNumber: String,
    val incidentStatus: String,
    val title: String
)
