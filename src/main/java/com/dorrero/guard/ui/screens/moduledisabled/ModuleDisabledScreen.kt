/*
 * Shows a centred notice headed by the tenant name, with the shared ModuleDisabled message from
 * AuthUserMessages as its body and a single full-width Back button that forwards to onBack.
 */
package com.dorrero.guard.ui.screens.moduledisabled

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.dorrero.guard.core.auth.model.AuthUserMessages
import com.dorrero.guard.ui.brand.GuardAppLogoMark
import com.dorrero.guard.ui.components.GuardScreenPadding
import com.dorrero.guard.ui.components.GuardSectionGap

/**
 * Stateless: it renders only the given tenant name and the fixed message, and leaves all
 * navigation to onBack.
 */
@Composable
fun ModuleDisabledScreen(
    tenantName: String,
    onBack: () -> Unit,
) {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize().padding(GuardScreenPadding),
            verticalArrangement = Arrangement.spacedBy(GuardSectionGap, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            GuardAppLogoMark()
            Text(tenantName, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            // The body comes from the AuthUserMessages constant rather than a literal, so changing
            // that constant changes this screen's text.
            Text(AuthUserMessages.ModuleDisabled, textAlign = TextAlign.Center)
            OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("Back") }
        }
    }
}
