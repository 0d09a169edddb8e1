/*
 * Describes one checkpoint within a live patrol as parsed from JSON, optionally carrying its
 * exception record.
 */
package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

/**
 * Only checkpointCode is required; sequence, mandatory flag, expected minutes, verification status
 * and time, and any exception default to null, so callers must handle their absence.
 */
data class PatrolLiveCheckpointDto(
    @SerializedName("route_checkpoint_code")
    val routeCheckpointCode: String? = null,
    @SerializedName("checkpoint_code")
    val checkpointCode: String,
    @SerializedName("checkpoint_name")
    val checkpointName: String? = null,
    @SerializedName("sequence_number")
    val sequenceNumber: Int? = null,
    @SerializedName("mandatory")
    val mandatory: Boolean? = null,
    @SerializedName("expected_arrival_minutes")
    val expectedArrivalMinutes: Int? = null,
    @SerializedName("verification_status")
    val verificationStatus: String? = null,
    @SerializedName("verified_at")
    val verifiedAt: String? = null,
    @SerializedName("exception")
    val exception: PatrolCheckpointExceptionDto? = null,
)
