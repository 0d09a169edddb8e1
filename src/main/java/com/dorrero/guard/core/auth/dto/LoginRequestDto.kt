package com.dorrero.guard.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * Request body for login; the employee ID is sent as the caller normalised it.
 */
data class LoginRequestDto(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("password") val password: String,
)
