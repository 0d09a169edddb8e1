/*
 * Shows the screen that requires a password reset and connects its two callbacks. One handles the
 * password change and the other logs out. Both share the same authState, auth repository and nav
 * controller, so a change made by either one is visible to the other routes.
 */
package com.dorrero.guard.core.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorrero.guard.core.auth.repository.BackendAuthRepository
import com.dorrero.guard.ui.screens.account.PasswordResetRequiredScreen
import kotlinx.coroutines.CoroutineScope

internal class PasswordResetRequiredRoute(
    private val authState: MutableState<AuthNavigationState>,
    private val authRepository: BackendAuthRepository,
    private val navController: NavHostController,
    private val coroutineScope: CoroutineScope,
    private val context: Context
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        val session = authState.value.session
        // If the session, its branding or its displayName is missing, the fixed name "Guardpost"
        // is shown.
        val tenantName = session?.branding?.displayName ?: "Guardpost"
        // Both handlers are built again on every recomposition. PasswordChangeHandler gets the
        // AnimatedContentScope receiver as its scope, while LogoutAction gets the coroutineScope
        // passed to the class along with the Context.
        PasswordResetRequiredScreen(
            tenantName = tenantName,
            onPasswordReset = PasswordChangeHandler(
                scope = this,
                authRepository = authRepository,
                navController = navController,
                authState = authState
            ),
            onBackToLogin = LogoutAction(
                coroutineScope = coroutineScope,
                context = context,
                authRepository = authRepository,
                navController = navController,
                authState = authState
            )
        )
    }
}
