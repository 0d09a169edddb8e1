/*
 * Handles each patrol push payload by flagging a pending patrol navigation and, when no session is
 * live, restoring one so that navigation can go ahead. The flag is set before any restore work.
 * The restore uses the same auth, version-state and dismissed-update holders as the launch-time
 * restore.
 */
package com.dorrero.guard.core.navigation

import androidx.compose.runtime.MutableState
import com.dorrero.guard.core.auth.repository.BackendAuthRepository
import com.dorrero.guard.core.notifications.PatrolPushPayload
import com.dorrero.guard.core.update.AppVersionRepository
import com.dorrero.guard.core.update.AppVersionState
import kotlinx.coroutines.flow.FlowCollector

internal class PatrolPushCollector(
    private val pendingPatrolNavigation: MutableState<Boolean>,
    private val authState: MutableState<AuthNavigationState>,
    private val authRepository: BackendAuthRepository,
    private val appVersionRepository: AppVersionRepository,
    private val appVersionState: MutableState<AppVersionState?>,
    private val dismissedOptionalUpdateVersionCode: MutableState<Int?>
) : FlowCollector<PatrolPushPayload> {

    override suspend fun emit(value: PatrolPushPayload) {
        // This is set first, so the flag stays recorded even if the restore below suspends or
        // throws.
        pendingPatrolNavigation.value = true
        // A null session counts as not authenticated.
        val authenticated = authState.value.session?.isAuthenticated == true
        // A restore that is already running is not started a second time.
        val bootstrapping = authState.value.isBootstrapping
        // Without a live session, restore it so the pending patrol navigation can proceed.
        if (!authenticated && !bootstrapping) {
            restoreNavigationSession(
                authRepository = authRepository,
                authState = authState,
                appVersionRepository = appVersionRepository,
                appVersionState = appVersionState,
                optionalUpdateDismissedForVersion = dismissedOptionalUpdateVersionCode
            )
        }
    }
}
