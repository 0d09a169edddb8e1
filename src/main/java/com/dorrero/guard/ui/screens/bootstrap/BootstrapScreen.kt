/*
 * Stateless start-up view: the caller owns isLoading and message, and this screen only lays out
 * the logo, the message and two callback buttons, centred as one column.
 */
package com.dorrero.guard.ui.screens.bootstrap

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.dorrero.guard.ui.brand.BravoOsHorizontalLogo
import com.dorrero.guard.ui.components.GuardScreenPadding
import com.dorrero.guard.ui.components.GuardSectionGap

/**
 * Shows a progress indicator while the session is restored; once it ends, the message with Retry
 * and Sign in.
 */
@Composable
fun BootstrapScreen(
    isLoading: Boolean,
    message: String,
    onRetry: () -> Unit,
    onLogin: () -> Unit,
) {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // Items are spaced by GuardSectionGap, and the group is centred vertically.
        Column(
            modifier = Modifier.fillMaxSize().padding(GuardScreenPadding),
            verticalArrangement = Arrangement.spacedBy(GuardSectionGap, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            BravoOsHorizontalLogo()
            // The indicator and the buttons never show together, so Retry and Sign in cannot be
            // pressed while loading.
            if (isLoading) CircularProgressIndicator()
            // The message shows in both states, so the caller's text must fit the progress case
            // and the failure case alike.
            Text(message, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge)
            if (!isLoading) {
                // Each button only calls its callback; what retrying or signing in does is up to
                // the caller.
                Button(onClick = onRetry, modifier = Modifier.fillMaxWidth()) { Text("Retry") }
                OutlinedButton(onClick = onLogin, modifier = Modifier.fillMaxWidth()) { Text("Sign in") }
            }
        }
    }
}
