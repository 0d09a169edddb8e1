/*
 * Checks and submits the incident form as a click handler. It trims the title and description,
 * builds a draft from them, the chosen type and severity and any patrol details, and sends it on
 * the given scope. On success it clears the text fields, shows the incident number and refreshes
 * history. On failure it shows a readable error. The isSubmitting flag stops submissions from
 * overlapping.
 */
package com.dorrero.guard.ui.screens.incident

import androidx.compose.runtime.MutableState

import com.dorrero.guard.core.incident.model.GuardIncident
import com.dorrero.guard.core.incident.model.IncidentDraft
import com.dorrero.guard.core.incident.model.IncidentSubmissionResult
import com.dorrero.guard.core.incident.model.PatrolIncidentContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SubmitIncidentAction(
    private val coroutineScope: CoroutineScope,
    private val isSubmitting: MutableState<Boolean>,
    private val title: MutableState<String>,
    private val description: MutableState<String>,
    private val errorMessage: MutableState<String?>,
    private val submittedIncidentNumber: MutableState<String?>,
    private val onSubmitIncident: suspend (IncidentDraft) -> Result<IncidentSubmissionResult>,
    private val patrolContext: PatrolIncidentContext?,
    private val incidentType: MutableState<String>,
    private val severity: MutableState<String>,
    private val onLoadIncidentHistory: suspend () -> Result<List<GuardIncident>>,
    private val isHistoryLoading: MutableState<Boolean>,
    private val historyError: MutableState<String?>,
    private val incidentHistory: MutableState<List<GuardIncident>>,
) : () -> Unit {
    override fun invoke() {
        if (isSubmitting.value) return
        val trimmedTitle = title.value.trim()
        val trimmedDescription = description.value.trim()
        // Whitespace-only input counts as empty. For example, a title of "  " trims to "" and
        // fails, so no request is sent and isSubmitting stays false.
        if (trimmedTitle.isBlank() || trimmedDescription.isBlank()) {
            errorMessage.value = "Title and description are required."
            submittedIncidentNumber.value = null
            return
        }
        // Set before launch, so a second tap before the coroutine starts is ignored too.
        isSubmitting.value = true
        coroutineScope.launch {
            // This runs inside the coroutine, so earlier feedback stays visible until the
            // submission actually starts.
            errorMessage.value = null
            submittedIncidentNumber.value = null
            // The trimmed text comes from the moment of the tap, while type and severity are read
            // when the coroutine runs. The patrol fields are null when there is no patrol context.
            val draft = IncidentDraft(
                trimmedTitle,
                trimmedDescription,
                incidentType.value,
                severity.value,
                patrolContext?.patrolRunNumber,
                patrolContext?.patrolRouteCheckpointCode,
            )
            val result = onSubmitIncident(draft)
            result.exceptionOrNull()?.let { throwable ->
                errorMessage.value = throwable.toIncidentSubmissionMessage()
            } ?: run {
                submittedIncidentNumber.value = result.getOrThrow().incidentNumber
                // The fields are cleared only on success, so a failed submission keeps the guard's
                // text for a retry.
                title.value = ""
                description.value = ""
                refreshIncidentHistory(
                    coroutineScope = coroutineScope,
                    onLoadIncidentHistory = onLoadIncidentHistory,
                    isHistoryLoading = isHistoryLoading,
                    historyError = historyError,
                    incidentHistory = incidentHistory,
                )
            }
            isSubmitting.value = false
        }
    }
}
