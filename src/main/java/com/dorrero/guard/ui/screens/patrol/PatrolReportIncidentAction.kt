/*
 * Builds a no-argument incident-report action that passes the active run's number and the
 * actionable checkpoint to the callback.
 */
package com.dorrero.guard.ui.screens.patrol

import com.dorrero.guard.core.patrol.model.PatrolWorkflow
import com.dorrero.guard.core.patrol.model.RouteCheckpoint

internal class PatrolReportIncidentAction(
    private val current: PatrolWorkflow?,
    private val onReportIncident: (String, RouteCheckpoint?) -> Unit,
    private val actionableCheckpoint: RouteCheckpoint?,
) : () -> Unit {
    override fun invoke() {
        // Does nothing without a workflow, an active run or a run number.
        current?.activeRun?.runNumber?.let { runNumber ->
            onReportIncident(runNumber, actionableCheckpoint)
        }
    }
}
