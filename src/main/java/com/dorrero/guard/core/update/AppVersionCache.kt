/*
 * Persists the latest AppVersionState in encrypted shared preferences and rebuilds it later. save
 * writes every field in one edit applied in the background, and read returns null until a positive
 * checked-at time and a version name are stored, tagging what it returns as fromCache. The master
 * key and preferences are built lazily on the first read or save, so constructing the cache does
 * no crypto or disk work.
 */
package com.dorrero.guard.core.update

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class AppVersionCache(context: Context) {
    /**
     * Only the application context is kept, so this cache does not hold on to an Activity.
     */
    private val appContext = context.applicationContext
    private val preferences: SharedPreferences by lazy {
        val masterKey = MasterKey.Builder(appContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            appContext,
            "dorrero_guard_app_version",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    fun read(): AppVersionState? {
        val checkedAt = preferences.getLong(KEY_CHECKED_AT, 0L)
        // A zero or negative time, including the 0 default when nothing was ever saved, counts as
        // no cached entry.
        if (checkedAt <= 0L) return null
        // With no version name there is nothing to show, so the entry is treated as absent.
        val name = preferences.getString(KEY_LATEST_NAME, null) ?: return null
        // Any int key that is missing reads as 0 and any boolean as false.
        return AppVersionState(
            latestVersionName = name,
            latestVersionCode = preferences.getInt(KEY_LATEST_CODE, 0),
            minimumSupportedVersionCode = preferences.getInt(KEY_MIN_CODE, 0),
            installedVersionCode = preferences.getInt(KEY_INSTALLED_CODE, 0),
            updateRequired = preferences.getBoolean(KEY_REQUIRED, false),
            updateAvailable = preferences.getBoolean(KEY_AVAILABLE, false),
            updateUrl = preferences.getString(KEY_UPDATE_URL, null),
            releaseNotes = preferences.getString(KEY_RELEASE_NOTES, null),
            checkedAtMillis = checkedAt,
            fromCache = true,
        )
    }

    fun save(state: AppVersionState) {
        preferences.edit()
            .putString(KEY_LATEST_NAME, state.latestVersionName)
            .putInt(KEY_LATEST_CODE, state.latestVersionCode)
            .putInt(KEY_MIN_CODE, state.minimumSupportedVersionCode)
            .putInt(KEY_INSTALLED_CODE, state.installedVersionCode)
            .putBoolean(KEY_REQUIRED, state.updateRequired)
            .putBoolean(KEY_AVAILABLE, state.updateAvailable)
            .putString(KEY_UPDATE_URL, state.updateUrl)
            .putString(KEY_RELEASE_NOTES, state.releaseNotes)
            .putLong(KEY_CHECKED_AT, state.checkedAtMillis)
            .apply()
    }

    /**
     * These keys are shared by read and save; renaming one leaves values saved under the old key
     * unread.
     */
    private companion object {
        const val KEY_LATEST_NAME = "latest_name"
        const val KEY_LATEST_CODE = "latest_code"
        const val KEY_MIN_CODE = "minimum_code"
        const val KEY_INSTALLED_CODE = "installed_code"
        const val KEY_REQUIRED = "required"
        const val KEY_AVAILABLE = "available"
        const val KEY_UPDATE_URL = "update_url"
        const val KEY_RELEASE_NOTES = "release_notes"
        const val KEY_CHECKED_AT = "checked_at"
    }
}
