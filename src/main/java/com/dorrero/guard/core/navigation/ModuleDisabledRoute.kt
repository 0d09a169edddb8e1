/*
 * Shows the screen for a disabled module, using the session's branding name as the tenant name.
 * Back pops the current entry.
 */
package com.dorrero.guard.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorrero.guard.ui.screens.moduledisabled.ModuleDisabledScreen

internal class ModuleDisabledRoute(
    private val authState: MutableState<AuthNavigationState>,
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        val session = authState.value.session
        // If there is no session, no branding or no displayName, the fixed name "Guardpost" is
        // used.
        val tenantName = session?.branding?.displayName ?: "Guardpost"
        ModuleDisabledScreen(
            tenantName = tenantName,
            onBack = { navController.popBackStack() }
        )
    }
}
