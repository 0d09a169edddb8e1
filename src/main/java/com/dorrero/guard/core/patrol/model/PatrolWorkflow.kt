/*
 * Bundles a route, its active and assigned runs, and checkpoints; only checkpoints is non-null.
 */
package com.dorrero.guard.core.patrol.model

data class PatrolWorkflow(
    val route: PatrolRoute?,
    val activeRun: PatrolRun?,
    val assignedRun: PatrolRun?,
    val checkpoints: List<RouteCheckpoint>
)
