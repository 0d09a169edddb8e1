/*
 * Shows an update prompt whose body is the release notes, or a generic availability message naming
 * the latest version when the notes are null or blank; Update calls onUpdate, while Later and
 * dismissing the dialog both call onDismiss.
 */
package com.dorrero.guard.core.update

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
fun AppUpdateDialog(
    state: AppVersionState,
    onUpdate: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { Button(onClick = onUpdate) { Text("Update") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Later") } },
        title = { Text("Update Available") },
        text = { Text(state.releaseNotes?.takeIf(String::isNotBlank) ?: "BravoOs Guard ${state.latestVersionName} is available.") },
    )
}
