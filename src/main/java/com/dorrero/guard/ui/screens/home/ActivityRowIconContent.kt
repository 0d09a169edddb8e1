/*
 * Calls the supplied composable icon slot directly, adding no layout or styling.
 */
package com.dorrero.guard.ui.screens.home

import androidx.compose.runtime.Composable

@Composable
private fun ActivityRowIconContent(icon: @Composable () -> Unit) {
    icon()
}
