/*
 * Lists the screens a startup session restore can lead to, including staying on bootstrap.
 */
package com.dorrero.guard.core.navigation

enum class RestoreDestination {
    Home,
    Login,
    PasswordResetRequired,
    ForceUpdate,
    ModuleDisabled,
    StayOnBootstrap
}
