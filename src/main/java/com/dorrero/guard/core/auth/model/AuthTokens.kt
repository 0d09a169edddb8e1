/*
 * Access and optional refresh token pair; toString masks both values.
 */
package com.dorrero.guard.core.auth.model

data class AuthTokens(
    val accessToken: String,
    val refreshToken: String?,
) {
    override fun toString(): String = "AuthTokens(accessToken=[REDACTED], refreshToken=[REDACTED])"
}
