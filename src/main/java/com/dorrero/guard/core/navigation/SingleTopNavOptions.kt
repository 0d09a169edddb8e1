/*
 * Navigation options that avoid stacking a second copy of a destination that is already on top.
 */
package com.dorrero.guard.core.navigation

import androidx.navigation.NavOptionsBuilder

internal object SingleTopNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
    }
}
