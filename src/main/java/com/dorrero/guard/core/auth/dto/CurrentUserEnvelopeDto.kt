/*
 * Outer response shape, made of a success flag and a data object that holds the user.
 */
package com.dorrero.guard.core.auth.dto

import com.google.gson.annotations.SerializedName

data class CurrentUserEnvelopeDto(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: CurrentUserDataDto,
)
