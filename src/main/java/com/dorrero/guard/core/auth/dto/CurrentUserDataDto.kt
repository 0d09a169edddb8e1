/*
 * Holds the single user object found under the user key.
 */
package com.dorrero.guard.core.auth.dto

import com.google.gson.annotations.SerializedName

data class CurrentUserDataDto(
    @SerializedName("user") val user: LoginUserDto,
)
