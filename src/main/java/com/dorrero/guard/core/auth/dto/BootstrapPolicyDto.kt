/*
 * Carries two optional policy flags, and each stays null when its key is missing from the JSON.
 */
package com.dorrero.guard.core.auth.dto

import com.google.gson.annotations.SerializedName

data class BootstrapPolicyDto(
    @SerializedName("guard_app_enabled") val guardAppEnabled: Boolean? = null,
    @SerializedName("force_update_required") val forceUpdateRequired: Boolean? = null,
)
