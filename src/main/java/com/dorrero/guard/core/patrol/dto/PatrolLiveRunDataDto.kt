/*
 * Wraps a live patrol run under the JSON key live_patrol.
 */
package com.dorrero.guard.core.patrol.dto

import com.google.gson.annotations.SerializedName

data class PatrolLiveRunDataDto(
    @SerializedName("live_patrol")
    val livePatrol: PatrolLiveRunDto,
)
