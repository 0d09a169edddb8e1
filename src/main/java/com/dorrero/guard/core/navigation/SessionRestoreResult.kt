/*
 * Lists the outcomes of restoring a session: only Restored carries an AuthSession, while each
 * other case is a data object with no payload.
 */
package com.dorrero.guard.core.navigation

import com.dorrero.guard.core.auth.model.AuthSession

sealed interface SessionRestoreResult {
    data class Restored(val session: AuthSession) : SessionRestoreResult

    data object NoStoredTokens : SessionRestoreResult

    data object ModuleDisabled : SessionRestoreResult

    data object ForceUpdateRequired : SessionRestoreResult

    data object SessionExpired : SessionRestoreResult

    data object NetworkUnavailable : SessionRestoreResult
}
