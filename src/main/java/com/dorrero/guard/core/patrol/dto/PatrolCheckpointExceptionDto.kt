/*
 * Holds one checkpoint exception record as Gson reads it from JSON, with each field keyed by the
 * snake_case name in its SerializedName.
 */
package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

/**
 * Only exceptionNumber, status and reason lack defaults; the note, location, accuracy and review
 * fields default to null, and timestamps stay unparsed strings.
 */
data class PatrolCheckpointExceptionDto(
    @SerializedName("exception_number")
    val exceptionNumber: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("reason")
    val reason: String,
    @SerializedName("reason_note")
    val reasonNote: String? = null,
    @SerializedName("submitted_at")
    val submittedAt: String? = null,
    @SerializedName("latitude")
    val latitude: Double? = null,
    @SerializedName("longitude")
    val longitude: Double? = null,
    @SerializedName("accuracy_meters")
    val accuracyMeters: Double? = null,
    @SerializedName("reviewed_by")
    val reviewedBy: String? = null,
    @SerializedName("reviewed_at")
    val reviewedAt: String? = null,
    @SerializedName("supervisor_note")
    val supervisorNote: String? = null,
)
