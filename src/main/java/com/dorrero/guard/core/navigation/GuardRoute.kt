/*
 * Lists every navigation destination as an object whose route string is the key passed to the
 * navigation controller.
 */
package com.dorrero.guard.core.navigation

/**
 * Sealed, so a when expression over routes must handle all eleven objects.
 */
sealed class GuardRoute(val route: String) {
    data object Bootstrap : GuardRoute("bootstrap")
    data object Login : GuardRoute("login")
    data object PasswordResetRequired : GuardRoute("password_reset_required")
    data object ForceUpdate : GuardRoute("force_update")
    data object ModuleDisabled : GuardRoute("module_disabled")
    data object Home : GuardRoute("home")
    data object Dar : GuardRoute("dar")
    data object Incidents : GuardRoute("incidents")
    data object Patrol : GuardRoute("patrol")
    data object Attendance : GuardRoute("attendance")
    data object Profile : GuardRoute("profile")
}
