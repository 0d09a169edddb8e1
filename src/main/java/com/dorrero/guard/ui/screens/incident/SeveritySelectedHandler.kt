/*
 * Stores a newly chosen severity in shared Compose state and clears the previous submission number
 * and error, so stale feedback disappears.
 */
package com.dorrero.guard.ui.screens.incident

import androidx.compose.runtime.MutableState

internal class SeveritySelectedHandler(
    private val severity: MutableState<String>,
    private val submittedIncidentNumber: MutableState<String?>,
    private val errorMessage: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(selectedSeverity: String) {
        severity.value = selectedSeverity
        submittedIncidentNumber.value = null
        errorMessage.value = null
    }
}
