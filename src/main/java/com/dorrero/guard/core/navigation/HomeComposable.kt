/*
 * Renders the home screen for the signed-in guard and wires its navigation and session callbacks.
 * The session comes from the shared authState. The refresh callback restores a stored session on
 * the given scope. The logout callback stops duty monitoring, clears the backend session, resets
 * authState and replaces Home with Login.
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
import com.dorrero.guard.core.incident.model.PatrolIncidentContext
import com.dorrero.guard.core.monitoring.GuardDutyMonitorService
import com.dorrero.guard.ui.screens.home.HomeScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Content of the [GuardRoute.Home] destination in [GuardNavHost].
 *
 * Holds the state and callbacks that HomeScreen needs.
 */
internal class HomeComposable(
    private val authState: MutableState<AuthNavigationState>,
    private val navController: NavHostController,
    private val patrolIncidentContext: MutableState<PatrolIncidentContext?>,
    private val coroutineScope: CoroutineScope,
    private val authRepository: BackendAuthRepository,
    private val context: Context,
    private val appConfig: AppConfig,
) {
    @Composable
    operator fun invoke(
        composableScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Arguments are positional, so their order must match HomeScreen's parameter list; the
        // action objects are built anew each time this runs.
        HomeScreen(
            authState.value.session,
            appConfig,
            NavigateToAttendanceAction(navController),
            NavigateToDarAction(navController),
            NavigateToIncidentsAction(navController, patrolIncidentContext),
            NavigateToPatrolAction( navController),
            NavigateToProfileAction(navController),
            {
                coroutineScope.launch {
                    val session = authRepository.restoreSession()
                    // When no session can be restored, the current state is left as it is rather
                    // than cleared.
                    if (session != null) {
                        // Setting restoreResult with session keeps both fields in step after a
                        // manual restore.
                        authState.value = authState.value.copy(
                            session = session,
                            restoreResult = SessionRestoreResult.Restored(session),
                        )
                    }
                }
            },
            {
                // These steps run in order in one coroutine, so if logout throws, the state reset
                // and navigation below do not run.
                coroutineScope.launch {
                    GuardDutyMonitorService.stop(context)
                    authRepository.logout()
                    // A new AuthNavigationState replaces the old one instead of a copy, so no
                    // earlier field carries over.
                    authState.value = AuthNavigationState(
                        false,
                        session = null,
                        restoreResult = SessionRestoreResult.NoStoredTokens,
                    )
                    navController.navigate(GuardRoute.Login.route) {
                        // Removing Home inclusively means Back from Login cannot return to the
                        // signed-in screen.
                        popUpTo(GuardRoute.Home.route) { inclusive = true }
                    }
                }
            },
        )
    }
}
