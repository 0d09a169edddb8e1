/*
 * Changes the password as a suspend callable that returns a Result. On success it stores the new
 * session as restored in the shared auth state and navigates to the route its policy picks. Any
 * exception thrown inside, from the repository or from navigation, is returned as a failure.
 */
package com.dorrero.guard.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dorrero.guard.core.auth.repository.BackendAuthRepository

internal class PasswordChangeHandler(
    private val scope: AnimatedContentScope,
    private val authRepository: BackendAuthRepository,
    private val navController: NavHostController,
    private val authState: MutableState<AuthNavigationState>,
) : suspend (String, String) -> Result<Unit> {
    override suspend fun invoke(currentPassword: String, newPassword: String): Result<Unit> {
        return runCatching {
            // If this call throws, neither the auth state nor the back stack is changed.
            val session = authRepository.changePassword(currentPassword, newPassword)
            authState.value = authState.value.copy(
                session = session,
                restoreResult = SessionRestoreResult.Restored(session),
            )
            // Force update takes precedence over a disabled module. A policy with
            // forceUpdateRequired true and guardAppEnabled false still goes to ForceUpdate.
            val nextRoute = when {
                session.policy.forceUpdateRequired -> GuardRoute.ForceUpdate.route
                !session.policy.guardAppEnabled -> GuardRoute.ModuleDisabled.route
                else -> GuardRoute.Home.route
            }
            navController.navigate(nextRoute) {
                popUpTo(GuardRoute.PasswordResetRequired.route) { inclusive = true }
            }
        }
    }
}
