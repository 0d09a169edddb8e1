/*
 * Navigation options that pop the back stack to the bootstrap route, configured by LoginPopUpTo.
 */
package com.dorrero.guard.core.navigation

import androidx.navigation.NavOptionsBuilder

internal object LoginNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo(GuardRoute.Bootstrap.route, LoginPopUpTo)
    }
}
