/*
 * Logs out as a callable action. One coroutine stops the duty monitoring service, calls logout on
 * the repository, replaces the auth state with a signed-out value and then opens the login route,
 * with each step waiting for the previous one.
 */
package com.dorrero.guard.core.navigation

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dorrero.guard.core.auth.repository.BackendAuthRepository
import com.dorrero.guard.core.monitoring.GuardDutyMonitorService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LogoutAction(
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val authRepository: BackendAuthRepository,
    private val navController: NavHostController,
    private val authState: MutableState<AuthNavigationState>,
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            GuardDutyMonitorService.stop(context)
            authRepository.logout()
            // The whole state is replaced rather than copied, so the session is dropped and the
            // result reads NoStoredTokens before navigation happens.
            authState.value = AuthNavigationState(
                isBootstrapping = false,
                session = null,
                restoreResult = SessionRestoreResult.NoStoredTokens,
            )
            navController.navigate(GuardRoute.Login.route) {
                popUpTo(GuardRoute.PasswordResetRequired.route) { inclusive = true }
            }
        }
    }
}
