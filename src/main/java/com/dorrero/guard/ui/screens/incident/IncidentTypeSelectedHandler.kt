/*
 * Stores a newly chosen incident type in shared Compose state and clears the previous submission
 * number and error, so stale feedback disappears.
 */
package com.dorrero.guard.ui.screens.incident

import androidx.compose.runtime.MutableState

internal class IncidentTypeSelectedHandler(
    private val incidentType: MutableState<String>,
    private val submittedIncidentNumber: MutableState<String?>,
    private val errorMessage: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(selectedType: String) {
        incidentType.value = selectedType
        submittedIncidentNumber.value = null
        errorMessage.value = null
    }
}
