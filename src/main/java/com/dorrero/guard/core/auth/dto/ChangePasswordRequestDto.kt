/*
 * Request body that sends the current and new passwords under snake_case JSON keys.
 */
package com.dorrero.guard.core.auth.dto

import com.google.gson.annotations.SerializedName

data class ChangePasswordRequestDto(
    @SerializedName("current_password") val currentPassword: String,
    @SerializedName("new_password") val newPassword: String,
)
