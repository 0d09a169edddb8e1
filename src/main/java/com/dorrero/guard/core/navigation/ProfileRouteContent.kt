/*
 * Renders the profile screen from the current session and wires its actions. Attendance and Dar
 * are plain navigations. Logout runs in the shared coroutine scope and stops duty monitoring, logs
 * out through the repository, resets the shared auth state, then opens login with the back stack
 * cleared.
 */
package com.dorrero.guard.core.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorrero.guard.core.auth.repository.BackendAuthRepository
import com.dorrero.guard.core.config.AppConfig
import com.dorrero.guard.core.monitoring.GuardDutyMonitorService
import com.dorrero.guard.ui.screens.profile.ProfileScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ProfileRouteContent(
    private val appConfig: AppConfig,
    private val authState: MutableState<AuthNavigationState>,
    private val navController: NavHostController,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val authRepository: BackendAuthRepository
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        ProfileScreen(
            session = authState.value.session,
            appConfig = appConfig,
            onOpenAttendance = { navController.navigate(GuardRoute.Attendance.route) },
            onOpenDar = { navController.navigate(GuardRoute.Dar.route) },
            onLogout = {
                coroutineScope.launch {
                    // Stop duty monitoring before the session is cleared
                    GuardDutyMonitorService.stop(context)
                    // Runs before the state reset, so the state is cleared and the app navigates
                    // only after this call returns.
                    authRepository.logout()
                    // No session plus NoStoredTokens is the result that SessionRestoreDecider maps
                    // to Login.
                    authState.value = AuthNavigationState(false, null, SessionRestoreResult.NoStoredTokens)
                    navController.navigate(GuardRoute.Login.route) {
                        // Popping from 0 inclusively removes every entry, so back cannot return to
                        // profile or home after logout.
                        popUpTo(0) { inclusive = true }
                    }
                }
            }
        )
    }

}
