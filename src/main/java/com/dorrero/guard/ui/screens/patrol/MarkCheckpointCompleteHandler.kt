/*
 * Marks a checkpoint complete by launching a coroutine in the given scope. The coroutine calls the
 * suspend callback and hands its Result, with a success text, to applyWorkflow along with the
 * shared states.
 */
package com.dorrero.guard.ui.screens.patrol

import androidx.compose.runtime.MutableState
import com.dorrero.guard.core.patrol.model.PatrolWorkflow
import com.dorrero.guard.core.patrol.model.RouteCheckpoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MarkCheckpointCompleteHandler(
    private val coroutineScope: CoroutineScope,
    private val onMarkCheckpointComplete: suspend (RouteCheckpoint) -> Result<PatrolWorkflow>,
    private val isWorking: MutableState<Boolean>,
    private val workflow: MutableState<PatrolWorkflow?>,
    private val message: MutableState<String?>,
    private val error: MutableState<String?>,
) : (RouteCheckpoint) -> Unit {
    override fun invoke(checkpoint: RouteCheckpoint) {
        coroutineScope.launch {
            // Set before the suspend call so the UI state shows work in progress while it runs.
            isWorking.value = true
            val result = onMarkCheckpointComplete(checkpoint)
            applyWorkflow(workflow, message, error, result, "Checkpoint completed.")
            isWorking.value = false
        }
    }
}
