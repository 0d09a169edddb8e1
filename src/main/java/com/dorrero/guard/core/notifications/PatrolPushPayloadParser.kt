/*
 * Turns raw push data into a PatrolPushPayload, trimming each value and turning blank ones into
 * null.
 */
package com.dorrero.guard.core.notifications

fun parsePatrolPushPayload(data: Map<String, String>): PatrolPushPayload {
    val type = data["type"]?.trim()?.takeIf { it.isNotBlank() }
    return PatrolPushPayload(
        type = type,
        // Patrol types may carry the run number as the related entity code instead.
        patrolRunNumber = data["patrol_run_number"]?.trim()?.takeIf { it.isNotBlank() }
            ?: data["related_entity_code"]?.takeIf { type in PatrolPushTypes }?.trim()?.takeIf { it.isNotBlank() },
        notificationNumber = data["notification_number"]?.trim()?.takeIf { it.isNotBlank() },
        priority = data["priority"]?.trim()?.takeIf { it.isNotBlank() },
        notificationTitle = data["notification_title"]?.trim()?.takeIf { it.isNotBlank() },
        notificationBody = data["notification_body"]?.trim()?.takeIf { it.isNotBlank() },
    )
}

internal val PatrolPushTypes = setOf(
    "patrol_due",
    "patrol_reminder_1",
    "patrol_reminder_2",
)
