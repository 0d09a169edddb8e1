package com.dorrero.guard.ui.screens.home

import androidx.compose.runtime.Composable

@Composable
internal fun QuickActionIconContent(icon: @Composable () -> Unit) {
    icon()
}
