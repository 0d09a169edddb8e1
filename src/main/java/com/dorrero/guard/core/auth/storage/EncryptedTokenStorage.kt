/*
 * Stores the token pair in an Android encrypted preferences file, so a session can be restored
 * after the app restarts. The file and its master key are opened once, on first use, and read,
 * save and clear all share that instance; read gives null until save has stored an access token.
 */
package com.dorrero.guard.core.auth.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.dorrero.guard.core.auth.model.AuthTokens

class EncryptedTokenStorage(context: Context) : SecureTokenStorage {
    /**
     * The application context is kept, so an Activity passed in is not retained by this object.
     */
    private val appContext = context.applicationContext
    /**
     * Built lazily, so the master key and encrypted file are first touched on the first read or
     * save, not at construction.
     */
    private val preferences: SharedPreferences by lazy {
        val masterKey = MasterKey.Builder(appContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        // Renaming this file would leave tokens saved earlier unread, which signs users out.
        EncryptedSharedPreferences.create(
            appContext,
            "dorrero_guard_auth_tokens",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    /**
     * A missing access token means nothing was saved.
     */
    override fun read(): AuthTokens? {
        val accessToken = preferences.getString(KEY_ACCESS_TOKEN, null) ?: return null
        return AuthTokens(
            accessToken = accessToken,
            refreshToken = preferences.getString(KEY_REFRESH_TOKEN, null),
        )
    }

    /**
     * A null refresh token is written as null, which removes that key, so read then returns it as
     * null.
     */
    override fun save(tokens: AuthTokens) {
        preferences.edit()
            .putString(KEY_ACCESS_TOKEN, tokens.accessToken)
            .putString(KEY_REFRESH_TOKEN, tokens.refreshToken)
            .apply()
    }

    override fun clear() {
        preferences.edit().clear().apply()
    }

    private companion object {
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_REFRESH_TOKEN = "refresh_token"
    }
}
