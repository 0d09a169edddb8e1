package com.dorrero.guard.core.patrol.model

/**
 * verificationStatus defaults to "pending" without completedAt and "verified" with it, unless
 * passed explicitly.
 */
data class RouteCheckpoint(
    val routeCheckpointCode: String? = null,
    val checkpointCode: String,
    val checkpointName: String,
    val sequenceNumber: Int,
    val mandatory: Boolean,
    val expectedArrivalMinutes: Int?,
    // When this checkpoint was completed; null while it is still pending.
    val completedAt: String?,
    val verificationStatus: String = if (completedAt == null) "pending" else "verified",
    val exception: PatrolCheckpointException? = null,
)
