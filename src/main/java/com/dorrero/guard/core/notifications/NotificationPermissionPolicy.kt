/*
 * Decides whether to show the Android 13+ notification permission prompt, asking only once.
 * shouldRequestPermission returns true only on API 33 or later, while the permission is not
 * granted and no earlier ask is recorded in private SharedPreferences. Callers should call
 * markPermissionAsked after prompting so that later checks return false.
 */
package com.dorrero.guard.core.notifications

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

class NotificationPermissionPolicy(
    private val context: Context,
) {
    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences("bravoos_guard_notifications", Context.MODE_PRIVATE)

    fun shouldRequestPermission(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        return !preferences.getBoolean(KEY_ASKED_NOTIFICATION_PERMISSION, false)
    }

    fun markPermissionAsked() {
        // apply updates the in-memory value at once and writes it to disk in the background.
        preferences.edit().putBoolean(KEY_ASKED_NOTIFICATION_PERMISSION, true).apply()
    }

    private companion object {
        const val KEY_ASKED_NOTIFICATION_PERMISSION = "asked_notification_permission"
    }
}
