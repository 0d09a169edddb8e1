/*
 * Gson-mapped backend description of one app's release status, giving the latest version, the
 * minimum supported version, update flags, and an optional link and notes.
 */
package com.dorrero.guard.core.update

import com.google.gson.annotations.SerializedName

data class AppVersionDto(
    val app: String,
    @SerializedName("latest_version_name") val latestVersionName: String,
    @SerializedName("latest_version_code") val latestVersionCode: Int,
    @SerializedName("minimum_supported_version_code") val minimumSupportedVersionCode: Int,
    @SerializedName("installed_version_code") val installedVersionCode: Int?,
    @SerializedName("update_required") val updateRequired: Boolean,
    @SerializedName("update_available") val updateAvailable: Boolean,
    @SerializedName("update_url") val updateUrl: String?,
    @SerializedName("release_notes") val releaseNotes: String?
)
