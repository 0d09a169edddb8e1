/*
 * Gathers the guard, site, shift, attendance, branding, modules and policy sections of one
 * bootstrap payload.
 */
package com.dorrero.guard.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * Guard and modules are non-null. Site, shift and attendance are nullable without defaults, and
 * only branding and policy default to null.
 */
data class BootstrapDto(
    @SerializedName("guard")
    val guard: BootstrapGuardDto,

    @SerializedName("assigned_site")
    val assignedSite: BootstrapSiteDto?,

    @SerializedName("current_shift")
    val currentShift: BootstrapShiftDto?,

    @SerializedName("attendance")
    val attendance: BootstrapAttendanceDto?,

    @SerializedName("branding")
    val branding: BootstrapBrandingDto? = null,

    @SerializedName("modules")
    val modules: BootstrapModulesDto,

    @SerializedName("policy")
    val policy: BootstrapPolicyDto? = null
)
