/*
 * Pops the back stack through the profile route, inclusive, so profile itself is also removed.
 */
package com.dorrero.guard.core.navigation

import androidx.navigation.NavOptionsBuilder

private object PopUpToProfileOptions {
    operator fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo(GuardRoute.Profile.route) { inclusive = true }
    }
}
