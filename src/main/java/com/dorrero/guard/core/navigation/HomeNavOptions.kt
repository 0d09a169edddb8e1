/*
 * Navigation options that pop the back stack to the bootstrap route, configured by HomePopUpTo.
 */
package com.dorrero.guard.core.navigation

import androidx.navigation.NavOptionsBuilder

internal object HomeNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo(GuardRoute.Bootstrap.route, HomePopUpTo)
    }
}
