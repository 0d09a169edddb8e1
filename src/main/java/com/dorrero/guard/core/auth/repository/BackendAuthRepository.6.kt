package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.auth.api.GuardBackendApi
import com.dorrero.guard.core.auth.model.AuthSession
import com.dorrero.guard.core.auth.model.AuthUserVisibleException
import com.dorrero.guard.core.auth.storage.SecureTokenStorage
import com.dorrero.guard.core.patrol.dto.PatrolRunDto
import com.dorrero.guard.core.patrol.model.PatrolWorkflow

class BackendAuthRepository(
  private val api: GuardBackendApi,
  private val tokenStorage: SecureTokenStorage,
) : AuthRepository {

  // Loads the patrol workflow for the assigned site: the active or scheduled run, its route,
  // and either the live checkpoints of the active run or the route checkpoints.
  @Throws(AuthUserVisibleException::class)
  override suspend fun loadPatrolWorkflow(session: AuthSession): PatrolWorkflow {
    // A missing token raises an IllegalStateException rather than an AuthUserVisibleException, so
    // this case carries no user-facing message.
    val tokens = tokenStorage.read() ?: throw IllegalStateException("Authentication session unavailable.")
    val header = bearerHeader(tokens)
    val site = session.assignedSite
      ?: throw AuthUserVisibleException("No assigned site was found. Please contact your supervisor.")
    // Each backend call's failure is rethrown through toSafeGuardWorkflowFailure, so callers see
    // that converted exception.
    val activeRun = runCatching {
      loadGuardPatrolRuns(header, session, site.siteCode, "in_progress")
        .firstOrNull()
    }.getOrElse { throw it.toSafeGuardWorkflowFailure() }
    // A scheduled run is only looked up while no run is in progress.
    val assignedRun = if (activeRun != null) null else runCatching {
      // Among scheduled runs, the earliest by startedAt wins, with createdAt breaking ties.
      loadGuardPatrolRuns(header, session, site.siteCode, "scheduled")
        .sortedWith(compareBy<PatrolRunDto> { it.startedAt }.thenBy { it.createdAt })
        .firstOrNull()
    }.getOrElse { throw it.toSafeGuardWorkflowFailure() }
    val selected = activeRun ?: assignedRun
    // Without a selected run, or if its route lookup yields null, the site's first listed route is
    // used.
    val route = selected?.let {
      runCatching {
        api.getPatrolRoute(header, it.routeCode).data.patrolRoute
      }.getOrElse { error -> throw error.toSafeGuardWorkflowFailure() }
    } ?: runCatching {
      // With no route found, an empty workflow is returned, and any run found above is dropped.
      api.listPatrolRoutes(header, site.siteCode).data.patrolRoutes.firstOrNull()
    }.getOrElse { throw it.toSafeGuardWorkflowFailure() }
      ?: return PatrolWorkflow(route = null, activeRun = null, assignedRun = null, checkpoints = emptyList())
    val liveCheckpoints = activeRun?.let {
      runCatching {
        api.getLivePatrolRun(header, it.runNumber).data.livePatrol.checkpoints
      }.getOrElse { error -> throw error.toSafeGuardWorkflowFailure() }
    }
    // Route checkpoints are fetched only without an active run; an empty live list still skips
    // them.
    val routeCheckpoints = if (liveCheckpoints != null) emptyList() else runCatching {
      api.listRouteCheckpoints(header, route.routeCode).data.routeCheckpoints
    }.getOrElse { throw it.toSafeGuardWorkflowFailure() }
    return PatrolWorkflow(
      route = route.toPatrolRoute(),
      activeRun = activeRun?.toPatrolRun(),
      assignedRun = assignedRun?.toPatrolRun(),
      checkpoints = if (liveCheckpoints != null) {
        liveCheckpoints.sortedBy { it.sequence }.map { it.toRouteCheckpoint() }
      } else {
        routeCheckpoints
          .sortedBy { it.sequenceNumber }
          .map { checkpoint ->
            checkpoint.toRouteCheckpoint(completedThroughCount = null)
          }
      },
    )
  }
}
