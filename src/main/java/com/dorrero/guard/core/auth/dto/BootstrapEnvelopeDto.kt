/*
 * Top-level bootstrap response: a success flag plus the data wrapper that leads to BootstrapDto.
 */
package com.dorrero.guard.core.auth.dto

import com.google.gson.annotations.SerializedName

data class BootstrapEnvelopeDto(
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("data")
    val data: BootstrapDataDto
)
