/*
 * Shows a full-screen, vertically centred notice that a newer app version is required, with the
 * logo, a heading, an explanation and one full-width Update button. The screen has no back or
 * continue action of its own, so what happens after the tap depends entirely on the caller's
 * onOpenUpdate.
 */
package com.dorrero.guard.ui.screens.forceupdate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.dorrero.guard.ui.brand.GuardAppLogoMark
import com.dorrero.guard.ui.components.GuardScreenPadding
import com.dorrero.guard.ui.components.GuardSectionGap

/**
 * Update stays disabled until an update URL is known.
 */
@Composable
fun ForceUpdateScreen(
    updateUrl: String?,
    onOpenUpdate: () -> Unit,
) {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize().padding(GuardScreenPadding),
            verticalArrangement = Arrangement.spacedBy(GuardSectionGap, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            GuardAppLogoMark()
            Text("Update required", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text(
                "A new version of the Guard App is required before you can continue.",
                textAlign = TextAlign.Center,
            )
            // isNullOrBlank treats a URL of only spaces the same as null, so such a URL keeps the
            // button disabled. The URL only gates the button and is never passed to onOpenUpdate,
            // so the caller must already hold it when the tap arrives.
            Button(onClick = onOpenUpdate, enabled = !updateUrl.isNullOrBlank(), modifier = Modifier.fillMaxWidth()) {
                Text("Update")
            }
        }
    }
}
