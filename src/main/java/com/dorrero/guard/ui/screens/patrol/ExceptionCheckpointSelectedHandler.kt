/*
 * Records the route checkpoint picked for an exception report and resets its reason and note
 * fields.
 */
package com.dorrero.guard.ui.screens.patrol

import androidx.compose.runtime.MutableState
import com.dorrero.guard.core.patrol.model.RouteCheckpoint

internal class ExceptionCheckpointSelectedHandler(
    private val exceptionCheckpoint: MutableState<RouteCheckpoint?>,
    private val exceptionReason: MutableState<String>,
    private val exceptionNote: MutableState<String>,
) : (RouteCheckpoint) -> Unit {
    override fun invoke(checkpoint: RouteCheckpoint) {
        exceptionCheckpoint.value = checkpoint
        // Each new selection starts from this reason and a blank note.
        exceptionReason.value = "access_blocked"
        exceptionNote.value = ""
    }
}
