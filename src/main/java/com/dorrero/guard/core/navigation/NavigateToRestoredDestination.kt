/*
 * Moves the app off the bootstrap screen once session restore has finished, going to the screen
 * SessionRestoreDecider picks for the restore result.
 */
package com.dorrero.guard.core.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

internal suspend fun navigateToRestoredDestination(
    navController: NavHostController,
    authState: MutableState<AuthNavigationState>
) {
    // Returns early while restore is still running, so no route is chosen from an unfinished
    // result.
    if (authState.value.isBootstrapping) return

    // A missing result is handled as if no tokens were stored.
    val restoreResult = authState.value.restoreResult ?: SessionRestoreResult.NoStoredTokens
    // Each named destination navigates with options that remove the bootstrap entry, and any other
    // destination leaves the stack as it is.
    when (SessionRestoreDecider.destination(restoreResult)) {
        RestoreDestination.Home -> {
            navController.navigate(GuardRoute.Home.route, HomeNavOptions)
        }
        RestoreDestination.Login -> {
            navController.navigate(GuardRoute.Login.route, LoginNavOptions)
        }
        RestoreDestination.PasswordResetRequired -> {
            navController.navigate(GuardRoute.PasswordResetRequired.route, PasswordResetNavOptions)
        }
        RestoreDestination.ForceUpdate -> {
            navController.navigate(GuardRoute.ForceUpdate.route, ForceUpdateNavOptions)
        }
        RestoreDestination.ModuleDisabled -> {
            navController.navigate(GuardRoute.ModuleDisabled.route, ModuleDisabledNavOptions)
        }
        else -> Unit
    }
}
