/*
 * Builds the composable content for the patrol destination by wiring PatrolScreen's callbacks to
 * the auth repository, the nav controller and the shared incident context. Every repository call
 * runs inside runCatching, so the screen gets a Result back instead of an exception. Each of these
 * callbacks reads the session again when it runs. Reporting an incident stores the patrol details
 * in shared state before navigating, so they are in place when the incidents route opens.
 */
package com.dorrero.guard.core.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorrero.guard.core.auth.repository.BackendAuthRepository
import com.dorrero.guard.core.incident.model.PatrolIncidentContext
import com.dorrero.guard.core.notifications.PatrolNotificationHelper
import com.dorrero.guard.ui.screens.patrol.PatrolScreen

internal class PatrolScreenContent(
    private val authState: MutableState<AuthNavigationState>,
    private val authRepository: BackendAuthRepository,
    private val navController: NavHostController,
    private val patrolIncidentContext: MutableState<PatrolIncidentContext?>,
    private val context: Context
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // This snapshot is taken at composition and is only what the screen displays; the
        // callbacks use whatever session is current when they fire.
        val patrolSession = authState.value.session
        PatrolScreen(
            session = patrolSession,
            onRefresh = {
                runCatching {
                    // A null session makes error throw IllegalStateException, which runCatching
                    // turns into a failed Result; the other repository callbacks follow the same
                    // rule.
                    val session = authState.value.session
                        ?: error("Authentication session unavailable.")
                    authRepository.loadPatrolWorkflow(session)
                }
            },
            onDeploy = {
                runCatching {
                    val session = authState.value.session
                        ?: error("Authentication session unavailable.")
                    authRepository.startPatrol(session)
                }
            },
            onCheckpointCheckIn = { checkpoint ->
                runCatching {
                    val session = authState.value.session
                        ?: error("Authentication session unavailable.")
                    authRepository.markCheckpointComplete(session, checkpoint)
                }
            },
            onReportPatrolIncident = { patrolRunNumber, deployment ->
                patrolIncidentContext.value = PatrolIncidentContext(
                    patrolRunNumber,
                    deployment?.routeCheckpointCode,
                    deployment?.checkpointName
                )
                navController.navigate(GuardRoute.Incidents.route) {
                    // Single-top keeps repeated reports from stacking a second incidents entry on
                    // top of an existing one.
                    launchSingleTop = true
                }
            },
            onSubmitException = { checkpoint, category, description ->
                runCatching {
                    val session = authState.value.session
                        ?: error("Authentication session unavailable.")
                    authRepository.submitCheckpointException(session, checkpoint, category, description)
                }
            },
            onCompletePatrol = {
                runCatching {
                    val session = authState.value.session
                        ?: error("Authentication session unavailable.")
                    authRepository.completePatrol(session)
                }
            },
            onDeferPatrolCompletion = { patrolRunNumber ->
                PatrolNotificationHelper.cancel(context, patrolRunNumber)
            },
            onBack = {
                navController.popBackStack()
            }
        )
    }
}
