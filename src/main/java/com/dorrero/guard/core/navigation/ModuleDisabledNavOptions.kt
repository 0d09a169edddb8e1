/*
 * Navigation options that pop the back stack to the bootstrap route, configured by
 * ModuleDisabledPopUpTo.
 */
package com.dorrero.guard.core.navigation

import androidx.navigation.NavOptionsBuilder

internal object ModuleDisabledNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo(GuardRoute.Bootstrap.route, ModuleDisabledPopUpTo)
    }
}
