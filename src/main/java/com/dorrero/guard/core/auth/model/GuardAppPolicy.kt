/*
 * Two app-level flags; the defaults enable the app without forcing an update.
 */
package com.dorrero.guard.core.auth.model

data class GuardAppPolicy(
    val guardAppEnabled: Boolean = true,
    val forceUpdateRequired: Boolean = false,
)
