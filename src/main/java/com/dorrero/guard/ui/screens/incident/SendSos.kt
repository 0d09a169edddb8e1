/*
 * Runs one SOS request and drives the screen's sending flag, incident number, error and
 * confirmation-dialog state. On success it also refreshes incident history through the shared
 * scope.
 */
package com.dorrero.guard.ui.screens.incident

import androidx.compose.runtime.MutableState

import com.dorrero.guard.core.incident.model.GuardIncident
import com.dorrero.guard.core.incident.model.IncidentSubmissionResult

import kotlinx.coroutines.CoroutineScope

internal suspend fun sendSos(
    onSendSos: suspend () -> Result<IncidentSubmissionResult>,
    isSendingSos: MutableState<Boolean>,
    sosIncidentNumber: MutableState<String?>,
    sosErrorMessage: MutableState<String?>,
    showSosConfirmation: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    onLoadIncidentHistory: suspend () -> Result<List<GuardIncident>>,
    isHistoryLoading: MutableState<Boolean>,
    historyError: MutableState<String?>,
    incidentHistory: MutableState<List<GuardIncident>>,
) {
    // Clearing the previous number and error first means only this attempt's outcome is shown.
    isSendingSos.value = true
    sosIncidentNumber.value = null
    sosErrorMessage.value = null
    val result = onSendSos()
    val throwable = result.exceptionOrNull()
    if (throwable == null) {
        sosIncidentNumber.value = result.getOrThrow().incidentNumber
        showSosConfirmation.value = false
        // History reloads only after a successful send, so the new incident can appear in the
        // list.
        refreshIncidentHistory(
            coroutineScope = coroutineScope,
            onLoadIncidentHistory = onLoadIncidentHistory,
            isHistoryLoading = isHistoryLoading,
            historyError = historyError,
            incidentHistory = incidentHistory,
        )
    } else {
        sosErrorMessage.value = throwable.toIncidentSubmissionMessage()
        showSosConfirmation.value = false
    }
    // Reached after either branch, which lets the SOS button be used again.
    isSendingSos.value = false
}
