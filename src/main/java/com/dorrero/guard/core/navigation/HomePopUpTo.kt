/*
 * Makes the pop inclusive, so the bootstrap entry itself is removed as well.
 */
package com.dorrero.guard.core.navigation

import androidx.navigation.PopUpToBuilder

internal object HomePopUpTo : (PopUpToBuilder) -> Unit {
    override fun invoke(builder: PopUpToBuilder) {
        builder.inclusive = true
    }
}
