/*
 * Shows the login screen and, after a successful login, stores the session and moves the user to
 * the right next screen. The submit callback logs in through the repository and forces an
 * app-version refresh. It then writes the session into the shared authState, picks one destination
 * and puts that destination in place of the login entry. The MutableState values come from the
 * caller and are shared with other routes.
 */
package com.dorrero.guard.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorrero.guard.core.auth.repository.BackendAuthRepository
import com.dorrero.guard.core.config.AppConfig
import com.dorrero.guard.core.update.AppVersionRepository
import com.dorrero.guard.core.update.AppVersionState
import com.dorrero.guard.ui.screens.auth.LoginScreen

internal class LoginRoute(
    private val appConfig: AppConfig,
    private val authRepository: BackendAuthRepository,
    private val navController: NavHostController,
    private val appVersionRepository: AppVersionRepository,
    private val appVersionState: MutableState<AppVersionState?>,
    private val dismissedOptionalUpdateVersionCode: MutableState<Int?>,
    private val authState: MutableState<AuthNavigationState>
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        LoginScreen(
            appConfig = appConfig,
            onLoginSubmitted = { employeeId, password ->
                runCatching {
                    val resolvedSession = authRepository.login(employeeId, password)
                    val refreshedVersionState = refreshAppVersion(appVersionRepository, appVersionState, dismissedOptionalUpdateVersionCode, force = true)
                    
                    // The session is stored before navigating, so the destination screen can
                    // already read it from authState.
                    authState.value = authState.value.copy(session = resolvedSession)
                    
                    // A required app update takes precedence over every session-based destination
                    val destination = when {
                        // A null version state counts as "not required". The checks run in order,
                        // so a session that needs both a password reset and a forced policy update
                        // goes to PasswordResetRequired.
                        refreshedVersionState?.updateRequired == true -> GuardRoute.ForceUpdate.route
                        resolvedSession.passwordResetRequired -> GuardRoute.PasswordResetRequired.route
                        resolvedSession.policy.forceUpdateRequired -> GuardRoute.ForceUpdate.route
                        !resolvedSession.policy.guardAppEnabled -> GuardRoute.ModuleDisabled.route
                        else -> GuardRoute.Home.route
                    }
                    navController.navigate(destination) {
                        // With inclusive = true the Login entry itself is removed, so pressing
                        // Back on the destination does not return to the login form.
                        popUpTo(GuardRoute.Login.route) { inclusive = true }
                    }
                }
            }
        )
    }
}
