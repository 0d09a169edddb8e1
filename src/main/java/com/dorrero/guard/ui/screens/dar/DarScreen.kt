/*
 * Draws the guard's Daily Activity Report screen: it loads a workflow through onLoadDar, copies
 * the current report into four text fields, and sends those fields back through onCreateDraft or
 * onSubmitDar. Loading runs again whenever the session's shift code or attendance code changes.
 * After any successful save or submit the screen reloads, which rewrites the fields from the
 * returned current report. One shared saving flag disables both action buttons while either
 * request is running. Private helpers draw the header, the context card, the current and recent
 * report cards, and the status messages.
 */
package com.dorrero.guard.ui.screens.dar

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dorrero.guard.core.auth.model.AuthSession
import com.dorrero.guard.core.dar.model.DarDraft
import com.dorrero.guard.core.dar.model.DarReport
import com.dorrero.guard.core.dar.model.DarWorkflow
import com.dorrero.guard.ui.components.GuardCardGap
import com.dorrero.guard.ui.components.GuardCardRadius
import com.dorrero.guard.ui.components.GuardScreenPadding
import com.dorrero.guard.ui.components.GuardSectionGap
import kotlinx.coroutines.launch

@Composable
fun DarScreen(
    session: AuthSession?,
    onLoadDar: suspend () -> Result<DarWorkflow>,
    onCreateDraft: suspend (DarDraft) -> Result<DarReport>,
    onSubmitDar: suspend (DarDraft, String?) -> Result<DarReport>,
    onBack: () -> Unit
) {
    // This scope belongs to the composition, so requests launched from it are cancelled when the
    // screen leaves composition, not when the LaunchedEffect below restarts.
    val scope = rememberCoroutineScope()
    // Workflow and status flags use remember, so they reset when the activity is recreated; the
    // text fields use rememberSaveable, but the effect then loads again and a successful load
    // overwrites them.
    var workflow by remember { mutableStateOf<DarWorkflow?>(null) }
    // Starts true so the first frame shows the loading card before the effect has launched
    // anything.
    var loading by remember { mutableStateOf(true) }
    var saving by remember { mutableStateOf(false) }
    var feedbackMessage by remember { mutableStateOf<String?>(null) }
    var loadError by remember { mutableStateOf<String?>(null) }
    var summary by rememberSaveable { mutableStateOf("") }
    var observations by rememberSaveable { mutableStateOf("") }
    var issues by rememberSaveable { mutableStateOf("") }
    var notes by rememberSaveable { mutableStateOf("") }

    // A null report, or a null content block, clears every field to "". Notes uses
    // content.additionalNotes if it is non-null (even when empty) and otherwise report.notes, so
    // additionalNotes = null with notes = "gate" gives "gate".
    fun applyCurrentReport(report: DarReport?) {
        summary = report?.content?.summary.orEmpty()
        observations = report?.content?.observations.orEmpty()
        issues = report?.content?.issues.orEmpty()
        notes = report?.content?.additionalNotes ?: report?.notes.orEmpty()
    }

    // Each call starts a separate coroutine, so calls can overlap. On failure the previous
    // workflow and field values stay, and only loadError is set. loading is cleared after either
    // outcome.
    fun refresh() {
        scope.launch {
            loading = true
            loadError = null
            onLoadDar()
                .onSuccess {
                    workflow = it
                    applyCurrentReport(it.currentReport)
                }
                .onFailure { loadError = it.safeMessage() }
            loading = false
        }
    }

    // The effect body returns at once because refresh launches into scope. A change in either key
    // restarts the effect, which just triggers another load.
    LaunchedEffect(session?.currentShift?.shiftCode, session?.attendance?.attendanceCode) {
        refresh()
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(GuardScreenPadding),
            verticalArrangement = Arrangement.spacedBy(GuardSectionGap)
        ) {
            Header(
                title = "Daily Activity Report",
                subtitle = session?.assignedSite?.siteName ?: "No assigned site",
                onBack = onBack
            )

            // loading is checked first, so the module-disabled message can only appear once a load
            // has finished. A null session or null modules value counts as disabled.
            when {
                loading -> LoadingCard("Loading DAR")
                !session?.modules?.dar.orFalse() -> MessageCard("DAR module is disabled for this guard session.", isError = true)
                else -> {
                    // Read during this composition; submit sends its darNumber, or null when there
                    // is no current report.
                    val current = workflow?.currentReport
                    CurrentDarCard(current)
                    ContextCard(session)
                    // Every field edit clears both feedback and load errors, so an old message
                    // disappears as soon as the guard types.
                    OutlinedTextField(
                        value = summary,
                        onValueChange = {
                            summary = it
                            feedbackMessage = null
                            loadError = null
                        },
                        label = { Text("Summary") },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 4
                    )
                    OutlinedTextField(
                        value = observations,
                        onValueChange = {
                            observations = it
                            feedbackMessage = null
                            loadError = null
                        },
                        label = { Text("Observations") },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 3
                    )
                    OutlinedTextField(
                        value = issues,
                        onValueChange = {
                            issues = it
                            feedbackMessage = null
                            loadError = null
                        },
                        label = { Text("Issues") },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 3
                    )
                    OutlinedTextField(
                        value = notes,
                        onValueChange = {
                            notes = it
                            feedbackMessage = null
                            loadError = null
                        },
                        label = { Text("Additional Notes") },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 5
                    )

                    Row(
                        horizontalArrangement = Arrangement.spacedBy(GuardCardGap),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Draft saving has no blank-summary check, unlike submit. saving is
                        // cleared right after the request, while the reload on success runs in its
                        // own coroutine and may finish later.
                        OutlinedButton(
                            onClick = {
                                scope.launch {
                                    // Set before the suspend call so both buttons are disabled
                                    // until this request returns.
                                    saving = true
                                    onCreateDraft(DarDraft(summary, observations, issues, notes))
                                        .onSuccess {
                                            feedbackMessage = "DAR draft saved."
                                            // The reload replaces the fields with whatever the
                                            // server now reports as the current report.
                                            refresh()
                                        }
                                        .onFailure { feedbackMessage = it.safeMessage() }
                                    saving = false
                                }
                            },
                            modifier = Modifier.weight(1f),
                            enabled = !saving
                        ) {
                            Text(if (saving) "Saving..." else "Save Draft")
                        }
                        // Uses the same saving flag as Save Draft, so only one of the two requests
                        // can be started at a time from these buttons.
                        Button(
                            onClick = {
                                scope.launch {
                                    saving = true
                                    onSubmitDar(
                                        DarDraft(summary, observations, issues, notes),
                                        current?.darNumber
                                    )
                                        .onSuccess {
                                            feedbackMessage = "DAR submitted for review successfully."
                                            refresh()
                                        }
                                        .onFailure { feedbackMessage = it.safeMessage() }
                                    saving = false
                                }
                            },
                            modifier = Modifier.weight(1f),
                            enabled = !saving && summary.isNotBlank()
                        ) {
                            Text(if (saving) "Submitting..." else "Submit")
                        }
                    }

                    // Both cards can show together. feedbackMessage survives the reload after
                    // success, and that reload clears loadError.
                    feedbackMessage?.let { MessageCard(it, isError = false) }
                    loadError?.let { MessageCard(it, isError = true) }
                    // A missing workflow or a null list shows the empty-state text instead of
                    // failing.
                    RecentDarCard(workflow?.recentReports.orEmpty())
                }
            }
        }
    }
}

/**
 * The date line is fixed text. Each other line falls back to its own placeholder when any part of
 * its session path is null.
 */
@Composable
private fun ContextCard(session: AuthSession?) {
    InfoCard(title = "Report Context") {
        Text("Report Date: Today")
        Text("Shift: ${session?.currentShift?.shiftCode?.value ?: "No active shift"}")
        Text("Site: ${session?.assignedSite?.siteName ?: "No assigned site"}")
        Text("Employee: ${session?.employeeId?.value ?: "Unavailable"}")
    }
}

/**
 * The weighted column takes the remaining width, so long titles wrap and the Back button keeps its
 * natural size.
 */
@Composable
private fun Header(title: String, subtitle: String, onBack: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        OutlinedButton(onClick = onBack) { Text("Back") }
    }
}

/**
 * A null report shows a placeholder. Otherwise submittedAt is cut to one line with an ellipsis,
 * and "Not submitted" is shown when it is null.
 */
@Composable
private fun CurrentDarCard(report: DarReport?) {
    InfoCard(title = "Current Shift DAR") {
        if (report == null) {
            Text("No DAR report found for the current shift yet.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            Text(report.darNumber, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text("Status: ${report.reportStatus.toDisplayLabel()}")
            Text("Date: ${report.reportDate}")
            Text(
                "Submitted: ${report.submittedAt ?: "Not submitted"}",
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * Only the first five reports are shown, in the order given. For example, a list of eight shows
 * entries one to five.
 */
@Composable
private fun RecentDarCard(reports: List<DarReport>) {
    InfoCard(title = "Recent DAR Reports") {
        if (reports.isEmpty()) {
            Text("No submitted DAR reports are available yet.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            reports.take(5).forEach { report ->
                Text("${report.darNumber} • ${report.reportStatus.toDisplayLabel()}", fontWeight = FontWeight.SemiBold)
                Text(report.reportDate, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/**
 * Shared frame for every card on this screen: a full-width bordered card with a bold title above
 * the caller's content.
 */
@Composable
private fun InfoCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(GuardCardRadius),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
    ) {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

/**
 * Shows only the title with an empty body. There is no progress indicator.
 */
@Composable
private fun LoadingCard(label: String) {
    InfoCard(title = label) { }
}

/**
 * isError only picks the colour pair: error container colours for failures, secondary container
 * colours for confirmations.
 */
@Composable
private fun MessageCard(message: String, isError: Boolean) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = if (isError) MaterialTheme.colorScheme.errorContainer else MaterialTheme.colorScheme.secondaryContainer
    ) {
        Text(
            message,
            modifier = Modifier.padding(16.dp),
            color = if (isError) MaterialTheme.colorScheme.onErrorContainer else MaterialTheme.colorScheme.onSecondaryContainer
        )
    }
}

/**
 * Falls back to a generic DAR message when the throwable has no message.
 */
private fun Throwable.safeMessage(): String = message ?: "Unable to complete DAR action."

/**
 * Treats null as false, so an unknown module flag counts as disabled.
 */
private fun Boolean?.orFalse(): Boolean = this == true

/**
 * Case and surrounding spaces are ignored for "submitted", so " Submitted " becomes "Pending
 * Review". Any other value has underscores turned into spaces and its first character title-cased,
 * so "under_review" becomes "Under review".
 */
private fun String.toDisplayLabel(): String {
    return when {
        trim().lowercase() == "submitted" -> "Pending Review"
        else -> replace("_", " ").replaceFirstChar { char -> char.titlecase() }
    }
}
