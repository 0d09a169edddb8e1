/*
 * Drives a guard's patrol run. It loads the patrol workflow, shows the route, the run's progress
 * and the checkpoints, and offers start, check-in, exception, incident, complete and defer
 * actions. The remembered workflow, message and error holders are what the screen renders from;
 * runWorkflow feeds results through applyWorkflow, and the checkpoint helpers receive the same
 * holders. isWorking marks a call in progress and disables the gated buttons meanwhile. Only the
 * first open checkpoint in sequence order can be checked in or given an exception.
 */
package com.dorrero.guard.ui.screens.patrol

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
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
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
import com.dorrero.guard.core.patrol.model.PatrolWorkflow
import com.dorrero.guard.core.patrol.model.RouteCheckpoint
import com.dorrero.guard.ui.components.GuardAccentCard
import com.dorrero.guard.ui.components.GuardCard
import com.dorrero.guard.ui.components.GuardCardGap
import com.dorrero.guard.ui.components.GuardScreenPadding
import com.dorrero.guard.ui.components.GuardSectionGap
import com.dorrero.guard.ui.components.GuardStatusChip
import com.dorrero.guard.ui.components.statusToneFor
import kotlinx.coroutines.launch

@Composable
fun PatrolScreen(
    session: AuthSession?,
    onRefresh: suspend () -> Result<PatrolWorkflow>,
    onDeploy: suspend () -> Result<PatrolWorkflow>,
    onCheckpointCheckIn: suspend (RouteCheckpoint) -> Result<PatrolWorkflow>,
    onReportPatrolIncident: (String, RouteCheckpoint?) -> Unit,
    onSubmitException: suspend (RouteCheckpoint, String, String) -> Result<PatrolWorkflow>,
    onCompletePatrol: suspend () -> Result<PatrolWorkflow>,
    onDeferPatrolCompletion: (String) -> Unit,
    onBack: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val workflow = remember { mutableStateOf<PatrolWorkflow?>(null) }
    val isWorking = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val exceptionCheckpoint = remember { mutableStateOf<RouteCheckpoint?>(null) }
    val exceptionReason = remember { mutableStateOf("") }
    val exceptionNote = remember { mutableStateOf("") }

    // Local helper that holds isWorking true for the length of one call, then hands the result and
    // the given success text to applyWorkflow.
    fun runWorkflow(successMessage: String?, call: suspend () -> Result<PatrolWorkflow>) {
        scope.launch {
            isWorking.value = true
            applyWorkflow(workflow, message, error, call(), successMessage)
            isWorking.value = false
        }
    }

    // Keyed on the user code, so the workflow loads on first composition and reloads when the code
    // changes. The load runs in scope, not in the effect's coroutine, so a key change does not
    // cancel it.
    LaunchedEffect(session?.userCode) { runWorkflow(null, onRefresh) }

    val current = workflow.value
    val activeRun = current?.activeRun
    // An active run takes priority over a run that is only assigned when the header is shown, but
    // the actions below depend on activeRun alone.
    val run = activeRun ?: current?.assignedRun
    // Sorting by sequence number turns sequences 3, 1, 2 into 1, 2, 3. With 1 completed, 2
    // carrying an exception and 3 open, checkpoint 3 becomes the actionable one.
    val checkpoints = current?.checkpoints.orEmpty().sortedBy { it.sequenceNumber }
    // The first checkpoint still open is the one the guard acts on next.
    val actionable = checkpoints.firstOrNull { it.completedAt == null && it.exception == null }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(GuardScreenPadding),
            verticalArrangement = Arrangement.spacedBy(GuardSectionGap),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Patrol", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                OutlinedButton(onClick = onBack) { Text("Back") }
            }
            GuardAccentCard {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(current?.route?.routeName ?: "No patrol route assigned", fontWeight = FontWeight.Bold)
                    if (run != null) {
                        Text("Run ${run.runNumber} - ${run.completionPercentage}% complete")
                        GuardStatusChip(run.runStatus, statusToneFor(run.runStatus))
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(GuardCardGap)) {
                        // Starting is allowed only while no run is active, so an assigned run that
                        // has not started can still be started. The success text reaches the
                        // screen through applyWorkflow.
                        Button(onClick = { runWorkflow("Patrol started.", onDeploy) }, enabled = activeRun == null && !isWorking.value) {
                            Text("Start patrol")
                        }
                        // Refresh passes a null success message, which also clears an earlier
                        // message such as "Patrol started.".
                        OutlinedButton(onClick = { runWorkflow(null, onRefresh) }, enabled = !isWorking.value) { Text("Refresh") }
                    }
                    message.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                    error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            }
            GuardCard {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Checkpoints", fontWeight = FontWeight.Bold)
                    if (checkpoints.isEmpty()) Text("No checkpoints loaded.")
                    checkpoints.forEach { checkpoint ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("${checkpoint.sequenceNumber}. ${checkpoint.checkpointName}", modifier = Modifier.weight(1f))
                            GuardStatusChip(checkpoint.verificationStatus, statusToneFor(checkpoint.verificationStatus))
                        }
                    }
                    // The check-in and exception buttons need both an active run and an open
                    // checkpoint, and they act only on that checkpoint. Once every checkpoint is
                    // completed or has an exception, they disappear.
                    if (activeRun != null && actionable != null) {
                        Text("Next: ${actionable.checkpointName}", fontWeight = FontWeight.SemiBold)
                        // The handler is created at click time with the shared holders and then
                        // invoked with the actionable checkpoint.
                        Button(
                            onClick = { MarkCheckpointCompleteHandler(scope, onCheckpointCheckIn, isWorking, workflow, message, error)(actionable) },
                            enabled = !isWorking.value,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Mark checkpoint complete") }
                        // The exception card below appears whenever exceptionCheckpoint is
                        // non-null; this handler receives that holder along with the reason and
                        // note fields.
                        OutlinedButton(
                            onClick = { ExceptionCheckpointSelectedHandler(exceptionCheckpoint, exceptionReason, exceptionNote)(actionable) },
                            enabled = !isWorking.value,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Report exception") }
                    }
                    if (activeRun != null) {
                        // Reporting is available for any active run, even with no open checkpoint,
                        // in which case actionable is passed as null.
                        OutlinedButton(
                            onClick = PatrolReportIncidentAction(current, onReportPatrolIncident, actionable),
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Report incident") }
                    }
                }
            }
            // The card keeps the checkpoint that was captured when it was selected, even if a
            // later refresh changes the workflow.
            exceptionCheckpoint.value?.let { checkpoint ->
                GuardCard {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("Exception: ${checkpoint.checkpointName}", fontWeight = FontWeight.Bold)
                        OutlinedTextField(
                            value = exceptionReason.value,
                            onValueChange = { exceptionReason.value = it },
                            label = { Text("Reason") },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        OutlinedTextField(
                            value = exceptionNote.value,
                            onValueChange = { exceptionNote.value = it },
                            label = { Text("Note") },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(GuardCardGap)) {
                            Button(
                                onClick = {
                                    scope.launch {
                                        // The submit runs in scope and is handed
                                        // exceptionCheckpoint as well, alongside the reason, note,
                                        // workflow, message and error holders.
                                        submitCheckpointException(
                                            checkpoint, onSubmitException, isWorking, exceptionReason, exceptionNote,
                                            workflow, message, error, exceptionCheckpoint,
                                        )
                                    }
                                },
                                enabled = !isWorking.value,
                            ) { Text("Submit exception") }
                            // Cancel clears only the selected checkpoint; the reason and note text
                            // stay in their holders.
                            OutlinedButton(onClick = { exceptionCheckpoint.value = null }) { Text("Cancel") }
                        }
                    }
                }
            }
            if (activeRun != null) {
                Row(horizontalArrangement = Arrangement.spacedBy(GuardCardGap)) {
                    Button(
                        onClick = { runWorkflow("Patrol completed.", onCompletePatrol) },
                        enabled = !isWorking.value,
                        modifier = Modifier.weight(1f),
                    ) { Text("Complete patrol") }
                    // Deferring is a plain callback outside runWorkflow. It is not gated by
                    // isWorking, leaves the workflow and error untouched, and only sets the
                    // message text.
                    OutlinedButton(
                        onClick = {
                            onDeferPatrolCompletion(activeRun.runNumber)
                            message.value = "Patrol completion deferred."
                        },
                        modifier = Modifier.weight(1f),
                    ) { Text("Defer completion") }
                }
            }
        }
    }
}

/**
 * A success replaces the workflow and shows successMessage (none when null); a failure keeps the
 * workflow and shows the error's message.
 */
internal fun applyWorkflow(
    workflow: MutableState<PatrolWorkflow?>,
    message: MutableState<String?>,
    error: MutableState<String?>,
    result: Result<PatrolWorkflow>,
    successMessage: String?,
) {
    // A null successMessage clears any earlier message, and a failure clears it too, so this
    // function never leaves message and error both set. A failure with a null message falls back
    // to the shared workflow-unavailable text.
    result
        .onSuccess {
            workflow.value = it
            message.value = successMessage
            error.value = null
        }
        .onFailure {
            message.value = null
            error.value = it.message ?: AuthUserMessages.GuardWorkflowUnavailable
        }
}
