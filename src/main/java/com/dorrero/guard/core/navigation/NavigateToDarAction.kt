/*
 * A callable action that opens the Dar route when invoked.
 */
package com.dorrero.guard.core.navigation

import androidx.navigation.NavHostController

internal class NavigateToDarAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate(GuardRoute.Dar.route)
    }
}
