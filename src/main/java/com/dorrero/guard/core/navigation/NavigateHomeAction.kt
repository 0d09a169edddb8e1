/*
 * Navigates home as single-top, so calling it while home is already on top adds no duplicate
 * entry.
 */
package com.dorrero.guard.core.navigation

import androidx.navigation.NavHostController

private class NavigateHomeAction(
    private val navController: NavHostController
) {
    operator fun invoke() {
        navController.navigate(GuardRoute.Home.route) {
            launchSingleTop = true
        }
    }
}
