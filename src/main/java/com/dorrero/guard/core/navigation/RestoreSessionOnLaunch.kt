/*
 * Launch-time entry point for session restore. It passes its state holders straight to
 * restoreNavigationSession, which the patrol push path also calls with the same kind of holders.
 */
package com.dorrero.guard.core.navigation

import androidx.compose.runtime.MutableState
import com.dorrero.guard.core.auth.repository.BackendAuthRepository
import com.dorrero.guard.core.update.AppVersionRepository
import com.dorrero.guard.core.update.AppVersionState

internal suspend fun restoreSessionOnLaunch(
    authRepository: BackendAuthRepository,
    authState: MutableState<AuthNavigationState>,
    appVersionRepository: AppVersionRepository,
    appVersionState: MutableState<AppVersionState?>,
    dismissedOptionalUpdateVersionCode: MutableState<Int?>
) {
    // The dismissed-update holder goes in as optionalUpdateDismissedForVersion, the same parameter
    // the patrol push collector fills.
    restoreNavigationSession(
        authRepository = authRepository,
        authState = authState,
        appVersionRepository = appVersionRepository,
        appVersionState = appVersionState,
        optionalUpdateDismissedForVersion = dismissedOptionalUpdateVersionCode
    )
}
