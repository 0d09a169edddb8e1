/*
 * Holds one checkpoint exception: its number, status and reason, an optional location fix, and the
 * review outcome.
 */
package com.dorrero.guard.core.patrol.model

data class PatrolCheckpointException(
    val exceptionNumber: String,
    val status: String,
    val reason: String,
    val reasonNote: String?,
    val submittedAt: String?,
    val latitude: Double?,
    val longitude: Double?,
    val accuracyMeters: Double?,
    val reviewedBy: String?,
    val reviewedAt: String?,
    val supervisorNote: String?
)
