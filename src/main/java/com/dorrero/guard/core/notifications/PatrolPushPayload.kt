/*
 * Fields from a patrol push, null where the key was absent or blank. stableKey picks
 * patrolRunNumber, else notificationNumber, else type, as the notification's identity.
 */
package com.dorrero.guard.core.notifications

data class PatrolPushPayload(
    val type: String?,
    val patrolRunNumber: String?,
    val notificationNumber: String?,
    val priority: String?,
    val notificationTitle: String? = null,
    val notificationBody: String? = null,
) {
    val isPatrolAlert: Boolean
        get() = type in PatrolPushTypes &&
            !patrolRunNumber.isNullOrBlank()

    val stableKey: String
        get() = patrolRunNumber?.takeIf { it.isNotBlank() }
            ?: notificationNumber?.takeIf { it.isNotBlank() }
            ?: type.orEmpty()
}
