/*
 * Builds the guard's home dashboard from a nullable session: a header with the app and guard
 * names, a site card with attendance status and shift progress, a list of quick actions that open
 * each module, and Refresh and Logout buttons. Every value is read from the session on each
 * composition and no state is kept here, so the screen changes only when the caller passes a new
 * session or config. With a null session it shows placeholder texts and leaves only Refresh and
 * Logout tappable.
 */
package com.dorrero.guard.ui.screens.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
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
import com.dorrero.guard.ui.theme.DorreRoError
import com.dorrero.guard.ui.theme.DorreRoGold
import com.dorrero.guard.ui.theme.DorreRoNavy
import java.time.LocalDateTime

/**
 * Colours for primary and secondary text on this screen; internal visibility lets other files in
 * the same module use them too.
 */
internal val StitchText = Color(0xFF1C1F23)
internal val StitchMuted = Color(0xFF53575F)

@Composable
fun HomeScreen(
    session: AuthSession?,
    appConfig: AppConfig,
    onOpenAttendance: () -> Unit,
    onOpenDar: () -> Unit,
    onOpenIncidents: () -> Unit,
    onOpenPatrol: () -> Unit,
    onOpenProfile: () -> Unit,
    onRefresh: () -> Unit,
    onLogout: () -> Unit,
) {
    val shift = session?.currentShift
    // ShiftTimingUiState.from can return null, and the when below then shows the raw start and end
    // strings. The clock is read during composition and not remembered, so the progress and the
    // elapsed and remaining labels move on only when HomeScreen recomposes.
    val timing = shift?.let { ShiftTimingUiState.from(it.startTime, it.endTime, LocalDateTime.now()) }
    // The fallback text also goes through statusToneFor, so a missing attendance record gets
    // whatever tone that function gives "No attendance".
    val attendanceStatus = session?.attendance?.attendanceStatus ?: "No attendance"
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(GuardScreenPadding),
            verticalArrangement = Arrangement.spacedBy(GuardSectionGap),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(GuardCardGap)) {
                GuardAppLogoMark()
                Column(modifier = Modifier.weight(1f)) {
                    Text(appConfig.appName, color = StitchMuted, style = MaterialTheme.typography.labelLarge)
                    Text(
                        session?.fullName ?: "No active guard session",
                        color = StitchText,
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            GuardAccentCard {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(session?.assignedSite?.siteName ?: "No assigned site", fontWeight = FontWeight.Bold)
                    GuardStatusChip(attendanceStatus, statusToneFor(attendanceStatus))
                    // Branch order matters: a missing shift is checked first, then a shift whose
                    // timing came back null, and only a full timing shows the progress bar and
                    // labels.
                    when {
                        shift == null -> Text("No current shift", color = StitchMuted)
                        timing == null -> Text("Shift ${shift.startTime} - ${shift.endTime}", color = StitchMuted)
                        else -> {
                            Text("Shift ${timing.startDisplay} - ${timing.endDisplay}", color = StitchText)
                            LinearProgressIndicator(progress = { timing.progress }, modifier = Modifier.fillMaxWidth())
                            Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                                // The elapsed chip is passed enabled only while progress is above
                                // zero, so a progress of exactly 0f gives a disabled chip.
                                ActivityChip(timing.elapsedLabel, enabled = timing.progress > 0f)
                                Text(timing.remainingLabel, color = StitchMuted, modifier = Modifier.padding(vertical = 6.dp))
                            }
                        }
                    }
                }
            }
            GuardCard {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Quick actions", fontWeight = FontWeight.Bold)
                    // A module the session has disabled keeps its action visible but not tappable.
                    QuickAction("Attendance", ActionTone.Gold, session?.modules?.attendance == true, onOpenAttendance)
                    // The == true comparisons turn a null session or a null modules object into
                    // false, so with no session every module action is disabled. Only DAR and
                    // Incidents pass a trailing drawing lambda; the other actions show a label
                    // with no icon.
                    QuickAction("DAR", ActionTone.Neutral, session?.modules?.dar == true, onOpenDar) { drawClipboardIcon() }
                    QuickAction("Incidents", ActionTone.Danger, session?.modules?.incidents == true, onOpenIncidents) { drawNotificationBellIcon() }
                    QuickAction("Patrol", ActionTone.Blue, session?.modules?.patrol == true, onOpenPatrol)
                    // Profile depends only on a session existing, not on any module flag.
                    QuickAction("Profile", ActionTone.Neutral, session != null, onOpenProfile)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(GuardCardGap)) {
                // Refresh and Logout stay enabled even without a session; both just forward to the
                // caller.
                OutlinedButton(onClick = onRefresh, modifier = Modifier.weight(1f)) { Text("Refresh") }
                OutlinedButton(onClick = onLogout, modifier = Modifier.weight(1f)) { Text("Logout") }
            }
        }
    }
}

@Composable
private fun QuickAction(label: String, tone: ActionTone, enabled: Boolean, onClick: () -> Unit, icon: (DrawScope.() -> Unit)? = null) {
    // Tone picks the container colour. Blue is a literal here while the other tones use theme
    // constants, and only Gold switches the content colour to navy instead of white.
    val color = when (tone) {
        ActionTone.Gold -> DorreRoGold
        ActionTone.Neutral -> DorreRoNavy
        ActionTone.Blue -> Color(0xFF1D4ED8)
        ActionTone.Danger -> DorreRoError
    }
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(
            containerColor = color,
            contentColor = if (tone == ActionTone.Gold) DorreRoNavy else Color.White,
        ),
    ) {
        // When an icon is given, it is drawn into a 20dp canvas with 8dp end padding, placed
        // before the label inside QuickActionIconContent; a null icon adds nothing.
        icon?.let { QuickActionIconContent { Canvas(Modifier.padding(end = 8.dp).size(20.dp), onDraw = it) } }
        Text(label)
    }
}
