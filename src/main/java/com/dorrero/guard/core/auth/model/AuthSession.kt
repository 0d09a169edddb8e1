/*
 * Snapshot of a signed-in guard, holding identity, site, shift, attendance, branding, enabled
 * modules and app policy.
 */
package com.dorrero.guard.core.auth.model

import com.dorrero.guard.core.branding.TenantBranding
import com.dorrero.guard.core.model.EmployeeId

data class AuthSession(
    val employeeId: EmployeeId,
    val userCode: String,
    val displayName: String,
    val fullName: String = displayName,
    val status: String,
    val assignedSite: GuardSiteContext?,
    val currentShift: GuardShiftContext?,
    val attendance: GuardAttendanceContext?,
    val branding: TenantBranding = TenantBranding(),
    val modules: EnabledGuardModules,
    val policy: GuardAppPolicy,
    val passwordResetRequired: Boolean = false,
    val isAuthenticated: Boolean,
)
