/*
 * Holds four Boolean flags that Gson reads from the attendance, dar, incidents and patrol keys.
 */
package com.dorrero.guard.core.auth.dto

import com.google.gson.annotations.SerializedName

data class BootstrapModulesDto(
    @SerializedName("attendance") val attendance: Boolean,
    @SerializedName("dar") val dar: Boolean,
    @SerializedName("incidents") val incidents: Boolean,
    @SerializedName("patrol") val patrol: Boolean,
)
