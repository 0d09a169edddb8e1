/*
 * Body sent to register a push token, where platform and provider default to fixed strings.
 */
package com.dorrero.guard.core.auth.dto

import com.google.gson.annotations.SerializedName

data class DeviceRegistrationRequestDto(
    @SerializedName("push_token") val pushToken: String,
    @SerializedName("platform") val platform: String = "android",
    @SerializedName("provider") val provider: String = "fcm",
    @SerializedName("app_version_code") val appVersionCode: Int? = null,
    @SerializedName("app_version_name") val appVersionName: String? = null,
)
