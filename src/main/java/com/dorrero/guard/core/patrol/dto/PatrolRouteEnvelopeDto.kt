/*
 * Wraps a PatrolRouteDataDto payload under the JSON key data, next to the success flag.
 */
package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

data class PatrolRouteEnvelopeDto(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("data")
    val data: PatrolRouteDataDto,
)
