/*
 * Clears the shared patrol incident context, then navigates to the incidents route.
 */
package com.dorrero.guard.core.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dorrero.guard.core.incident.model.PatrolIncidentContext

private class ClearIncidentAndNavigateAction(
    private val navController: NavHostController,
    private val patrolIncidentContext: MutableState<PatrolIncidentContext?>
) {
    operator fun invoke() {
        // Done first, so the state is already null once the route is requested.
        patrolIncidentContext.value = null
        navController.navigate(GuardRoute.Incidents.route)
    }
}
