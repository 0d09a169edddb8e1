package com.dorrero.guard.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user as login, refresh, me and change-password return it. An absent
 * password_reset_required flag reads as false.
 */
data class LoginUserDto(
    @SerializedName("user_code") val userCode: String,
    @SerializedName("full_name") val fullName: String,
    @SerializedName("status") val status: String,
    @SerializedName("password_reset_required") val passwordResetRequired: Boolean = false,
)
