/*
 * Shows the incident screen inside a navigation destination and connects it to the current
 * session, the backend repository and a shared patrol-incident context. Incident history loading
 * reads the session only when it is called and returns a Result instead of throwing. Clearing the
 * patrol context sets the shared state to null before navigating home, so anything that reads it
 * afterwards finds no context.
 */
package com.dorrero.guard.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorrero.guard.core.auth.repository.BackendAuthRepository
import com.dorrero.guard.core.config.AppConfig
import com.dorrero.guard.core.incident.model.PatrolIncidentContext
import com.dorrero.guard.ui.screens.incident.IncidentScreen

@Composable
internal fun AnimatedContentScope.IncidentComposable(
    entry: NavBackStackEntry,
    appConfig: AppConfig,
    authState: MutableState<AuthNavigationState>,
    authRepository: BackendAuthRepository,
    patrolIncidentContext: MutableState<PatrolIncidentContext?>,
    navController: NavHostController,
) {

    IncidentScreen(
        session = authState.value.session,
        config = appConfig,
        onSubmitIncident = GuardNavHostSubmitIncident(this, authRepository, authState),
        onSendSos = GuardNavHostSendSos(this, authRepository, authState),
        onLoadIncidentHistory = {
            runCatching {
                // The session is read each time history is requested, not when the lambda is
                // built, so later sign-in changes are seen; if there is no session, runCatching
                // turns the exception into a failed Result.
                val session = authState.value.session
                    ?: throw IllegalStateException("Authentication session unavailable.")
                authRepository.listGuardIncidents(session)
            }
        },
        patrolIncidentContext = patrolIncidentContext.value,
        onClearPatrolContext = {
            patrolIncidentContext.value = null
            navController.navigate(GuardRoute.Home.route) { launchSingleTop = true }
        },
        onOpenAttendance = { navController.navigate(GuardRoute.Attendance.route) },
        onOpenProfile = { navController.navigate(GuardRoute.Profile.route) }
    )
}
