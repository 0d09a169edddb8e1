/*
 * Connects the attendance screen to navigation and shared app state. It passes the current session
 * to the screen along with callbacks for clocking in and out, loading the calendar, updating or
 * restoring the session, caching location and changing routes. The callbacks write to shared
 * MutableState holders, so other destinations see the new session, location and incident context.
 */
package com.dorrero.guard.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorrero.guard.core.auth.model.AuthSession
import com.dorrero.guard.core.auth.repository.BackendAuthRepository
import com.dorrero.guard.core.config.AppConfig
import com.dorrero.guard.core.incident.model.PatrolIncidentContext
import com.dorrero.guard.core.location.AndroidGuardLocationProvider
import com.dorrero.guard.core.location.GuardLocationSnapshot
import com.dorrero.guard.ui.screens.attendance.AttendanceScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun AttendanceDestination(
  animatedContentScope: AnimatedContentScope,
  backStackEntry: NavBackStackEntry,
  appConfig: AppConfig,
  locationProvider: AndroidGuardLocationProvider,
  authState: MutableState<AuthNavigationState>,
  authRepository: BackendAuthRepository,
  cachedLocationSnapshot: MutableState<GuardLocationSnapshot?>,
  coroutineScope: CoroutineScope,
  navController: NavHostController,
  patrolIncidentContext: MutableState<PatrolIncidentContext?>,
) {
  // Reading authState in composition means any callback that replaces the session recomposes this
  // screen with the new value.
  val session = authState.value.session
  // Only onSessionUpdated is wrapped in remember, so only that lambda keeps its identity across
  // recompositions; the others are rebuilt each time.
  AttendanceScreen(
    session = session,
    appConfig = appConfig,
    locationProvider = locationProvider,
    onClockIn = { CheckInRoutine(authRepository, cachedLocationSnapshot, authState)(it) },
    onClockOut = { CheckOutRoutine(authRepository, cachedLocationSnapshot, authState)(it) },
    onLoadCalendar = { from, to -> runCatching { authRepository.loadAttendanceCalendar(from, to) } },
    onSessionUpdated = remember {
      { reconciledSession: AuthSession ->
        authState.value = authState.value.copy(session = reconciledSession)
      }
    },
    onSessionRestore = {
      runCatching {
        // A null restore is turned into an exception, so runCatching gives the screen a failed
        // Result instead of a success holding null.
        authRepository.restoreSession()?.also { restoredSession ->
          authState.value = authState.value.copy(session = restoredSession)
        } ?: error("Authentication session unavailable.")
      }
    },
    initialLocationSnapshot = cachedLocationSnapshot.value,
    onLocationUpdated = { snapshot ->
      cachedLocationSnapshot.value = snapshot
      if (snapshot != null) {
        // This reads the session when the callback runs, not the captured one. With no session, or
        // a null snapshot, the cache still changes but nothing is reported.
        authState.value.session?.let { activeSession ->
          coroutineScope.launch {
            authRepository.reportGeofenceState(activeSession, snapshot)
          }
        }
      }
    },
    onOpenHome = {
      navController.navigate(GuardRoute.Home.route) {
        // If Home is already on top, it is reused instead of stacked again.
        launchSingleTop = true
      }
    },
    onOpenIncidents = {
      patrolIncidentContext.value = null
      navController.navigate(GuardRoute.Incidents.route)
    },
    onOpenProfile = {
      navController.navigate(GuardRoute.Profile.route)
    },
  )
}
