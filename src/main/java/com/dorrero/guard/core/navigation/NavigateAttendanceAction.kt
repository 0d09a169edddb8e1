/*
 * Navigates to the attendance route using default navigation options, without the single-top flag.
 */
package com.dorrero.guard.core.navigation

import androidx.navigation.NavHostController

private class NavigateAttendanceAction(
    private val navController: NavHostController
) {
    operator fun invoke() {
        navController.navigate(GuardRoute.Attendance.route)
    }
}
