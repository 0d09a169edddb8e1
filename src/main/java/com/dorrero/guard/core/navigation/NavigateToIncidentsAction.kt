/*
 * A callable action that opens the Incidents route after clearing the shared patrol incident
 * context.
 */
package com.dorrero.guard.core.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dorrero.guard.core.incident.model.PatrolIncidentContext

internal class NavigateToIncidentsAction(
    private val navController: NavHostController,
    private val patrolIncidentContext: MutableState<PatrolIncidentContext?>
) : () -> Unit {
    override fun invoke() {
        // The context is cleared first, so this path never opens Incidents with a context that was
        // set earlier.
        patrolIncidentContext.value = null
        navController.navigate(GuardRoute.Incidents.route)
    }
}
