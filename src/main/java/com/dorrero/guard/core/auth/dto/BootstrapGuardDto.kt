/*
 * Describes the guard in the bootstrap payload: employee ID, user code, full name and status, each
 * a non-null String.
 */
package com.dorrero.guard.core.auth.dto

import com.google.gson.annotations.SerializedName

data class BootstrapGuardDto(
    @SerializedName("employee_id")
    val employeeId: String,

    @SerializedName("user_code")
    val userCode: String,

    @SerializedName("full_name")
    val fullName: String,

    @SerializedName("status")
    val status: String
)
