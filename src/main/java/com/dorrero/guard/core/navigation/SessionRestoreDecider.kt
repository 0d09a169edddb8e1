/*
 * Maps each session restore result to the next screen as a pure function with no state.
 */
package com.dorrero.guard.core.navigation

object SessionRestoreDecider {
    fun destination(result: SessionRestoreResult): RestoreDestination = when (result) {
        is SessionRestoreResult.Restored -> {
            val session = result.session
            // Checks run in order, so a required password reset wins even when an update is forced
            // or the module is disabled.
            when {
                session.passwordResetRequired -> RestoreDestination.PasswordResetRequired
                session.policy.forceUpdateRequired -> RestoreDestination.ForceUpdate
                !session.policy.guardAppEnabled -> RestoreDestination.ModuleDisabled
                else -> RestoreDestination.Home
            }
        }
        SessionRestoreResult.NoStoredTokens,
        SessionRestoreResult.SessionExpired -> RestoreDestination.Login

        // A network failure keeps the app on bootstrap instead of sending it to login.
        SessionRestoreResult.NetworkUnavailable -> RestoreDestination.StayOnBootstrap
        SessionRestoreResult.ModuleDisabled -> RestoreDestination.ModuleDisabled
        SessionRestoreResult.ForceUpdateRequired -> RestoreDestination.ForceUpdate
    }
}
