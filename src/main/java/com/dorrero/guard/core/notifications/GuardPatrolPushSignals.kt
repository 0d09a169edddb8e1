/*
 * Process-wide channel for patrol push payloads: the messaging service calls notify and collectors
 * read signals.
 */
package com.dorrero.guard.core.notifications

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object GuardPatrolPushSignals {
    /**
     * replay = 1 hands the latest payload to collectors that subscribe later. tryEmit never
     * suspends, so when slow collectors fill the buffer the payload is dropped.
     */
    private val _signals = MutableSharedFlow<PatrolPushPayload>(
        replay = 1,
        extraBufferCapacity = 1,
    )

    val signals: SharedFlow<PatrolPushPayload> = _signals.asSharedFlow()

    fun notify(payload: PatrolPushPayload) {
        _signals.tryEmit(payload)
    }
}
