/*
 * Runs the incident screen: an SOS card, an optional patrol-context card, a report form with type
 * and severity chips and two text fields, and an incident history list. All form, submission, SOS
 * and history state lives in remembered MutableState holders that the click handlers and helpers
 * receive, so values written into them recompose the screen. Work runs in the composition's
 * coroutine scope. History loads when the screen first appears and whenever the user code changes.
 * SOS goes through a dialog shown while showSosConfirmation is true, whose confirm button launches
 * sendSos.
 */
package com.dorrero.guard.ui.screens.incident

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorrero.guard.core.auth.model.AuthSession
import com.dorrero.guard.core.auth.model.AuthUserMessages
import com.dorrero.guard.core.auth.model.AuthUserVisibleException
import com.dorrero.guard.core.config.AppConfig
import com.dorrero.guard.core.incident.model.GuardIncident
import com.dorrero.guard.core.incident.model.IncidentDraft
import com.dorrero.guard.core.incident.model.IncidentSubmissionResult
import com.dorrero.guard.core.incident.model.PatrolIncidentContext
import com.dorrero.guard.ui.components.GuardAccentCard
import com.dorrero.guard.ui.components.GuardCard
import com.dorrero.guard.ui.components.GuardCardGap
import com.dorrero.guard.ui.components.GuardScreenPadding
import com.dorrero.guard.ui.components.GuardSectionGap
import com.dorrero.guard.ui.components.GuardStatusChip
import com.dorrero.guard.ui.components.statusToneFor
import com.dorrero.guard.ui.theme.DorreRoError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The first entry of each list is the initial selection, and entries are shown as chip labels
 * exactly as written.
 */
private val incidentTypes = listOf("security", "safety", "medical", "fire", "maintenance", "other")
private val severities = listOf("low", "medium", "high", "critical")

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun IncidentScreen(
    session: AuthSession?,
    config: AppConfig,
    onSubmitIncident: suspend (IncidentDraft) -> Result<IncidentSubmissionResult>,
    onSendSos: suspend () -> Result<IncidentSubmissionResult>,
    onLoadIncidentHistory: suspend () -> Result<List<GuardIncident>>,
    patrolIncidentContext: PatrolIncidentContext?,
    onClearPatrolContext: () -> Unit,
    onOpenAttendance: () -> Unit,
    onOpenProfile: () -> Unit,
) {
    // Coroutines launched from this scope are cancelled when the screen leaves composition, and
    // any submission, SOS send or history load still running is cancelled with them.
    val scope = rememberCoroutineScope()
    // Plain remember keeps these values across recompositions but not across activity recreation,
    // so typed text, selections and shown results start over after that.
    val incidentType = remember { mutableStateOf(incidentTypes.first()) }
    val severity = remember { mutableStateOf(severities.first()) }
    val title = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val isSubmitting = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val submittedIncidentNumber = remember { mutableStateOf<String?>(null) }
    val isSendingSos = remember { mutableStateOf(false) }
    val showSosConfirmation = remember { mutableStateOf(false) }
    val sosIncidentNumber = remember { mutableStateOf<String?>(null) }
    val sosErrorMessage = remember { mutableStateOf<String?>(null) }
    val isHistoryLoading = remember { mutableStateOf(false) }
    val historyError = remember { mutableStateOf<String?>(null) }
    val incidentHistory = remember { mutableStateOf(emptyList<GuardIncident>()) }

    // Keyed on the user code, so it runs on first composition, even with a null session, and again
    // when the code changes. The load is launched in scope rather than in the effect's own
    // coroutine, so a key change does not cancel a load already running; both finish, and
    // whichever ends last sets the list.
    LaunchedEffect(session?.userCode) {
        refreshIncidentHistory(scope, onLoadIncidentHistory, isHistoryLoading, historyError, incidentHistory)
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(GuardScreenPadding),
            verticalArrangement = Arrangement.spacedBy(GuardSectionGap),
        ) {
            Text("Incidents", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            GuardAccentCard {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The SOS button is gated only by isSendingSos; the form's isSubmitting does
                    // not affect it.
                    Button(
                        onClick = SosButtonAction(session, isSendingSos, showSosConfirmation),
                        enabled = !isSendingSos.value,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = DorreRoError),
                    ) { Text("Send SOS") }
                    sosIncidentNumber.value?.let { Text("SOS sent: $it", fontWeight = FontWeight.Bold) }
                    sosErrorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            }
            // The patrol card appears only while the caller supplies a context; clearing it is
            // left to onClearPatrolContext.
            patrolIncidentContext?.let { context ->
                GuardCard {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("Patrol run ${context.patrolRunNumber}", fontWeight = FontWeight.Bold)
                        context.checkpointName?.let { Text("Checkpoint: $it") }
                        OutlinedButton(onClick = onClearPatrolContext) { Text("Clear patrol context") }
                    }
                }
            }
            GuardCard {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Report an incident", fontWeight = FontWeight.Bold)
                    // Single selection comes from comparing each chip with the current state
                    // value. The handler is rebuilt on each recomposition and also receives the
                    // form's result and error holders.
                    val onTypeSelected = IncidentTypeSelectedHandler(incidentType, submittedIncidentNumber, errorMessage)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        incidentTypes.forEach { type ->
                            FilterChip(selected = incidentType.value == type, onClick = { onTypeSelected(type) }, label = { Text(type) })
                        }
                    }
                    val onSeveritySelected = SeveritySelectedHandler(severity, submittedIncidentNumber, errorMessage)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        severities.forEach { level ->
                            FilterChip(selected = severity.value == level, onClick = { onSeveritySelected(level) }, label = { Text(level) })
                        }
                    }
                    OutlinedTextField(
                        value = title.value,
                        onValueChange = { title.value = it },
                        label = { Text("Title") },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = description.value,
                        onValueChange = { description.value = it },
                        label = { Text("Description") },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 3,
                    )
                    // The action is built from the patrol context of the current composition and
                    // from the history holders, alongside the form state. While isSubmitting is
                    // true the button is disabled and reads Submitting....
                    Button(
                        onClick = SubmitIncidentAction(
                            scope, isSubmitting, title, description, errorMessage, submittedIncidentNumber,
                            onSubmitIncident, patrolIncidentContext, incidentType, severity,
                            onLoadIncidentHistory, isHistoryLoading, historyError, incidentHistory,
                        ),
                        enabled = !isSubmitting.value,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(if (isSubmitting.value) "Submitting..." else "Submit incident") }
                    // Submission result and error use holders separate from the SOS ones, so SOS
                    // and form outcomes show independently of each other.
                    submittedIncidentNumber.value?.let { Text("Incident submitted: $it", fontWeight = FontWeight.Bold) }
                    errorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            }
            GuardCard {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Incident history", fontWeight = FontWeight.Bold)
                    // Loading takes precedence over an error, and an error over the empty notice.
                    // The list below sits outside this when, so after a failed reload the previous
                    // incidents stay visible under the error text.
                    when {
                        isHistoryLoading.value -> Text("Loading incidents")
                        // The !! relies on the null check in the same condition.
                        historyError.value != null -> Text(historyError.value!!, color = MaterialTheme.colorScheme.error)
                        incidentHistory.value.isEmpty() -> Text("No incidents reported yet.")
                    }
                    incidentHistory.value.forEach { incident ->
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(GuardCardGap)) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(incident.incidentNumber, fontWeight = FontWeight.SemiBold)
                                Text("${incident.title} (${incident.severity})")
                            }
                            GuardStatusChip(incident.incidentStatus, statusToneFor(incident.incidentStatus))
                        }
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(GuardCardGap)) {
                OutlinedButton(onClick = onOpenAttendance, modifier = Modifier.weight(1f)) { Text("Attendance") }
                OutlinedButton(onClick = onOpenProfile, modifier = Modifier.weight(1f)) { Text("Profile") }
            }
        }
    }

    // Dismissing or tapping Cancel only hides the dialog. Confirm launches sendSos in scope and
    // stays disabled while an SOS is in flight; sendSos receives the visibility flag along with
    // the SOS and history holders.
    if (showSosConfirmation.value) {
        AlertDialog(
            onDismissRequest = { showSosConfirmation.value = false },
            title = { Text("Send SOS?") },
            text = { Text("Your supervisor will be alerted with your location.") },
            confirmButton = {
                Button(
                    onClick = {
                        scope.launch {
                            sendSos(
                                onSendSos, isSendingSos, sosIncidentNumber, sosErrorMessage, showSosConfirmation,
                                scope, onLoadIncidentHistory, isHistoryLoading, historyError, incidentHistory,
                            )
                        }
                    },
                    enabled = !isSendingSos.value,
                ) { Text("Confirm SOS") }
            },
            dismissButton = { TextButton(onClick = { showSosConfirmation.value = false }) { Text("Cancel") } },
        )
    }
}

/**
 * Loads the history in its own coroutine; a failure keeps the last list and shows the error.
 */
internal fun refreshIncidentHistory(
    coroutineScope: CoroutineScope,
    onLoadIncidentHistory: suspend () -> Result<List<GuardIncident>>,
    isHistoryLoading: MutableState<Boolean>,
    historyError: MutableState<String?>,
    incidentHistory: MutableState<List<GuardIncident>>,
) {
    // Loading is raised and the old error cleared before the call, and loading drops after either
    // outcome. A success replaces the list; a failure with a null message falls back to the fixed
    // text.
    coroutineScope.launch {
        isHistoryLoading.value = true
        historyError.value = null
        onLoadIncidentHistory()
            .onSuccess { incidentHistory.value = it }
            .onFailure { historyError.value = it.message ?: "Unable to load incident history." }
        isHistoryLoading.value = false
    }
}

// Only a user-visible message is shown as is; anything else gets the generic submit message.
internal fun Throwable.toIncidentSubmissionMessage(): String =
    (this as? AuthUserVisibleException)?.message ?: AuthUserMessages.IncidentSubmissionUnavailable
