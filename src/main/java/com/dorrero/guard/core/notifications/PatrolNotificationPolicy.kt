/*
 * Maps a payload to one channel and one id, stableKey's String hash, which is deterministic so
 * cancel can recompute it.
 */
package com.dorrero.guard.core.notifications

object PatrolNotificationPolicy {
    const val CHANNEL_ID = "bravoos_guard_patrol_alerts"

    fun plan(payload: PatrolPushPayload): PatrolNotificationPlan {
        val stableId = payload.stableKey.hashCode()
        return PatrolNotificationPlan(
            channelId = CHANNEL_ID,
            notificationId = stableId,
            requestCode = stableId,
        )
    }
}
