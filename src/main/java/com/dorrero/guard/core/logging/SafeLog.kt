/*
 * Writes Android log lines at four levels and appends caller metadata with the values of sensitive
 * keys masked. Each public method passes its message and map through buildSafeMessage, then hands
 * the result to android.util.Log. Only debug is suppressed outside debug builds.
 */
package com.dorrero.guard.core.logging

import android.util.Log
import com.dorrero.guard.BuildConfig

object SafeLog {
    private const val REDACTED = "[REDACTED]"

    /**
     * Matched against the lowercased key, so "USER_ID" is also masked; only metadata keys are
     * checked, never the message text.
     */
    private val sensitiveKeys = setOf(
        "id",
        "tenant_id",
        "user_id",
        "guard_id",
        "site_id",
        "shift_id",
        "attendance_id",
        "incident_id",
        "dar_id",
        "token",
        "access_token",
        "refresh_token",
        "secret",
        "password",
        "gps",
        "gps_trail",
        "media_path",
    )

    fun debug(tag: String, message: String, metadata: Map<String, Any?> = emptyMap()) {
        if (!BuildConfig.DEBUG) return
        Log.d(tag, buildSafeMessage(message, metadata))
    }

    fun info(tag: String, message: String, metadata: Map<String, Any?> = emptyMap()) {
        Log.i(tag, buildSafeMessage(message, metadata))
    }

    fun warn(tag: String, message: String, metadata: Map<String, Any?> = emptyMap()) {
        Log.w(tag, buildSafeMessage(message, metadata))
    }

    fun error(
        tag: String,
        message: String,
        throwable: Throwable? = null,
        metadata: Map<String, Any?> = emptyMap(),
    ) {
        Log.e(tag, buildSafeMessage(message, metadata), throwable)
    }

    // Appends metadata as " {key=value, ...}", masking values whose key is sensitive.
    private fun buildSafeMessage(message: String, metadata: Map<String, Any?>): String {
        // Without metadata the message is returned unchanged, with no braces.
        if (metadata.isEmpty()) return message

        // For example, mapOf("site_id" to 5, "count" to 2) yields " {site_id=[REDACTED],
        // count=2}"; a null value prints as "null".
        val safeMetadata = metadata.entries.joinToString(prefix = " {", postfix = "}") { (key, value) ->
            val safeValue = if (key.lowercase() in sensitiveKeys) REDACTED else value
            "$key=$safeValue"
        }

        return message + safeMetadata
    }
}
