package com.dorrero.guard.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * Shared by login and refresh: both return a fresh token pair and the user under data.
 */
data class LoginEnvelopeDto(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: LoginDataDto,
)

/**
 * The refresh token may be absent, so it stays nullable like AuthTokens.refreshToken.
 */
data class LoginDataDto(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String?,
    @SerializedName("user") val user: LoginUserDto,
)
