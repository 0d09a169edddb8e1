/*
 * Submits a checkpoint exception with the entered reason and note, applies the returned Result
 * with a supervisor-review message, then clears the selected checkpoint, with the busy flag set
 * around the call.
 */
package com.dorrero.guard.ui.screens.patrol

import androidx.compose.runtime.MutableState
import com.dorrero.guard.core.patrol.model.PatrolWorkflow
import com.dorrero.guard.core.patrol.model.RouteCheckpoint

internal suspend fun submitCheckpointException(
    checkpoint: RouteCheckpoint,
    onSubmitCheckpointException: suspend (RouteCheckpoint, String, String) -> Result<PatrolWorkflow>,
    isWorking: MutableState<Boolean>,
    exceptionReason: MutableState<String>,
    exceptionNote: MutableState<String>,
    workflow: MutableState<PatrolWorkflow?>,
    message: MutableState<String?>,
    error: MutableState<String?>,
    exceptionCheckpoint: MutableState<RouteCheckpoint?>,
) {
  isWorking.value = true
  // Read once here, so edits made during the suspended call are not sent.
  val reason = exceptionReason.value
  val note = exceptionNote.value
  val result = onSubmitCheckpointException(checkpoint, reason, note)
  applyWorkflow(workflow, message, error, result, "Exception submitted for Supervisor review.")
  isWorking.value = false
  // Cleared last, for both success and failure results.
  exceptionCheckpoint.value = null
}
