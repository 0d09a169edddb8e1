/*
 * Draws the bootstrap screen and ties it to the shared auth state. The screen's loading flag and
 * message come from that state, and a launched effect calls navigateToRestoredDestination whenever
 * the flag or the restore result changes. Retry runs restoreSessionOnLaunch with the repositories
 * and the version state holders, and login opens the login route. The class keeps no state of its
 * own: everything it reads or passes lives in the MutableState holders given to its constructor.
 */
package com.dorrero.guard.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorrero.guard.core.auth.repository.BackendAuthRepository
import com.dorrero.guard.core.update.AppVersionRepository
import com.dorrero.guard.core.update.AppVersionState
import com.dorrero.guard.ui.screens.bootstrap.BootstrapScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BootstrapDestinationContent(
    private val authState: MutableState<AuthNavigationState>,
    private val navController: NavHostController,
    private val coroutineScope: CoroutineScope,
    private val authRepository: BackendAuthRepository,
    private val appVersionRepository: AppVersionRepository,
    private val appVersionState: MutableState<AppVersionState?>,
    private val dismissedOptionalUpdateVersionCode: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Keyed on both fields, so the restored destination is navigated to again whenever a retry
        // changes the bootstrapping flag or the restore result (the restore itself runs in onRetry).
        LaunchedEffect(authState.value.isBootstrapping, authState.value.restoreResult) {
            navigateToRestoredDestination(navController, authState)
        }
        // The screen reads authState.value directly, so it recomposes with a new loading flag and
        // message as soon as the state object is replaced.
        BootstrapScreen(
            isLoading = authState.value.isBootstrapping,
            message = authState.value.restoreResult.toBootstrapMessage(),
            onRetry = {
                coroutineScope.launch {
                    // This runs in the injected coroutineScope because onRetry is a plain click
                    // handler, so the callback returns at once while the restore continues.
                    restoreSessionOnLaunch(
                        authRepository,
                        authState,
                        appVersionRepository,
                        appVersionState,
                        dismissedOptionalUpdateVersionCode,
                    )
                }
            },
            onLogin = {
                navController.navigate(GuardRoute.Login.route) {
                    // Removing the bootstrap entry itself means pressing back on login does not
                    // return to the bootstrap screen.
                    popUpTo(GuardRoute.Bootstrap.route) { inclusive = true }
                }
            },
        )
    }
}
