package com.dorrero.guard.ui

import androidx.compose.runtime.Composable
import com.dorrero.guard.core.navigation.GuardNavHost
import com.dorrero.guard.ui.theme.DorreRoGuardTheme

/**
 * Root composable; app content belongs inside DorreRoGuardTheme.
 */
@Composable
fun DorreRoGuardApp() {
    DorreRoGuardTheme {
        GuardNavHost()
    }
}
