package com.dorrero.guard.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * Request body for a token refresh.
 */
data class RefreshRequestDto(
    @SerializedName("refresh_token") val refreshToken: String,
)
