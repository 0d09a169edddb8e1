/*
 * Immutable record of one version check: installed, latest and minimum supported codes, two update
 * flags, optional link and notes, check time, and cache origin.
 */
package com.dorrero.guard.core.update

data class AppVersionState(
    val latestVersionName: String,
    val latestVersionCode: Int,
    val minimumSupportedVersionCode: Int,
    val installedVersionCode: Int,
    val updateRequired: Boolean,
    val updateAvailable: Boolean,
    val updateUrl: String?,
    val releaseNotes: String?,
    val checkedAtMillis: Long,
    val fromCache: Boolean = false
)
