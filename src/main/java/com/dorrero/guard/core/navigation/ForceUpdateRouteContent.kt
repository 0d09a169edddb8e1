/*
 * Renders the force-update screen for its route, reading the update URL from the shared version
 * state when it composes and again when the user asks to open it.
 */
package com.dorrero.guard.core.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import com.dorrero.guard.core.update.AppVersionState
import com.dorrero.guard.core.update.openAppUpdateUrl
import com.dorrero.guard.ui.screens.forceupdate.ForceUpdateScreen

internal class ForceUpdateRouteContent(
    private val appVersionState: MutableState<AppVersionState?>,
    private val context: Context
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        ForceUpdateScreen(
            updateUrl = appVersionState.value?.updateUrl,
            onOpenUpdate = { openAppUpdateUrl(context, appVersionState.value?.updateUrl) }
        )
    }

}
