/*
 * Wraps the app_version JSON object so Gson maps it to AppVersionDto.
 */
package com.dorrero.guard.core.update

import com.google.gson.annotations.SerializedName

data class AppVersionDataDto(@SerializedName("app_version") val appVersion: AppVersionDto)
