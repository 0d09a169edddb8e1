package com.dorrero.guard.ui.screens.home

import androidx.compose.runtime.Composable

@Composable
private fun QuickActionIconContent(icon: @Composable () -> Unit) {
    icon()
}
