/*
 * Immutable snapshot of the startup flag, the current session and the session-restore result; a
 * default instance starts bootstrapping with neither.
 */
package com.dorrero.guard.core.navigation

import com.dorrero.guard.core.auth.model.AuthSession

data class AuthNavigationState(
    val isBootstrapping: Boolean = true,
    val session: AuthSession? = null,
    val restoreResult: SessionRestoreResult? = null,
) {
    /**
     * A null session counts as unauthenticated.
     */
    val isAuthenticated: Boolean
        get() = session?.isAuthenticated == true
}
