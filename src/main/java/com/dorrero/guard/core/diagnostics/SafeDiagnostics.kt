/*
 * Maps raw values to display strings, substituting fixed placeholders for blank, malformed or
 * unapproved input.
 */
package com.dorrero.guard.core.diagnostics

import com.dorrero.guard.core.auth.model.AuthUserMessages

object SafeDiagnostics {
    fun presence(value: String?): String =
        if (value.isNullOrBlank()) "Missing" else "Configured"
    fun booleanStatus(value: Boolean): String =
        if (value) "Yes" else "No"
    fun safeTenantCode(value: String?): String =
        if (value?.matches(Regex("^[A-Z0-9_-]{3,50}$")) == true)
            value
        else
            "Unavailable"
    fun safeErrorMessage(value: String?): String {

        if (value.isNullOrBlank()) {
            return "None"
        }
        // Messages outside the approved set become the network-unavailable message.
        return if (value in AuthUserMessages.safeMessages)
            value
        else AuthUserMessages.NetworkUnavailable
    }
    /**
     * toInt truncates, so 12.9 shows as "12 m".
     */
    fun meters(value: Double?): String =
        value?.let { "${it.toInt()} m" } ?: "Unavailable"
}
