/*
 * Shows the signed-in guard's profile from an optional AuthSession and the AppConfig: a header
 * card with the logo, name and employee ID, a details card with status, site, shift, tenant and
 * build version, then Attendance, DAR and Logout buttons. The buttons only call the callbacks the
 * caller passes in. Each session-derived value falls back to placeholder text, or is left out,
 * when the session or that field is null, so the screen still draws with no guard signed in. The
 * column scrolls, so content taller than the screen stays reachable.
 */
package com.dorrero.guard.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorrero.guard.BuildConfig
import com.dorrero.guard.core.auth.model.AuthSession
import com.dorrero.guard.core.config.AppConfig
import com.dorrero.guard.ui.brand.GuardAppLogoMark
import com.dorrero.guard.ui.components.GuardAccentCard
import com.dorrero.guard.ui.components.GuardCard
import com.dorrero.guard.ui.components.GuardCardGap
import com.dorrero.guard.ui.components.GuardScreenPadding
import com.dorrero.guard.ui.components.GuardSectionGap
import com.dorrero.guard.ui.components.GuardStatusChip
import com.dorrero.guard.ui.components.statusToneFor

@Composable
fun ProfileScreen(
    session: AuthSession?,
    appConfig: AppConfig,
    onOpenAttendance: () -> Unit,
    onOpenDar: () -> Unit,
    onLogout: () -> Unit,
) {
    // Read once so the shift line below can test and format the same value.
    val shift = session?.currentShift
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(GuardScreenPadding),
            verticalArrangement = Arrangement.spacedBy(GuardSectionGap),
        ) {
            GuardAccentCard {
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(GuardCardGap),
                ) {
                    GuardAppLogoMark()
                    Column {
                        // The full name is split on single spaces, each piece is passed through
                        // WordTitleCase, and the pieces are rejoined with single spaces. A double
                        // space gives an empty piece, which is kept. With no session the
                        // placeholder is shown instead.
                        Text(
                            session?.fullName?.split(" ")?.joinToString(" ", transform = WordTitleCase) ?: "No active guard session",
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold,
                        )
                        // Drawn only with a session. Unlike the other fields, it has no
                        // placeholder.
                        session?.let { Text("Employee ID: ${it.employeeId.value}") }
                    }
                }
            }
            GuardCard {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The chip appears only when both the session and its status are non-null. Its
                    // tone comes from statusToneFor applied to the same status.
                    session?.status?.let { GuardStatusChip(it, statusToneFor(it)) }
                    Text("Site: ${session?.assignedSite?.siteName ?: "No assigned site"}")
                    // With a shift this reads as "Shift: <code> (<start> - <end>)". With no
                    // session or no current shift it reads "Shift: No current shift".
                    Text(
                        "Shift: " + (shift?.let { "${it.shiftCode.value} (${it.startTime} - ${it.endTime})" } ?: "No current shift"),
                    )
                    // The first non-null value wins: the branding's display name, then the
                    // configured tenant code, then "-".
                    Text("Tenant: ${session?.branding?.displayName ?: appConfig.tenantCode ?: "-"}")
                    // The version name is fixed in BuildConfig at build time and is paired with
                    // the configured environment name.
                    Text("App version: ${BuildConfig.VERSION_NAME} (${appConfig.environmentName})")
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(GuardCardGap)) {
                // Both buttons use weight(1f), so each takes an equal half of the row.
                OutlinedButton(onClick = onOpenAttendance, modifier = Modifier.weight(1f)) { Text("Attendance") }
                OutlinedButton(onClick = onOpenDar, modifier = Modifier.weight(1f)) { Text("DAR") }
            }
            // Only onLogout is called here. Clearing the session is left to the caller.
            Button(onClick = onLogout, modifier = Modifier.fillMaxWidth()) { Text("Logout") }
        }
    }
}
