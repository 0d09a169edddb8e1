package com.dorrero.guard.rules

import com.dorrero.guard.core.notifications.PatrolNotificationPolicy
import com.dorrero.guard.core.notifications.PatrolPushPayload
import com.dorrero.guard.core.notifications.parsePatrolPushPayload
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** parsePatrolPushPayload (which messages are patrol alerts) and PatrolNotificationPolicy's ids. */
class PatrolPushRulesTest {
    private fun parse(vararg data: Pair<String, String>) = parsePatrolPushPayload(mapOf(*data))

    @Test
    fun patrolTypesWithARunAreAlertsAndFieldsAreTrimmed() {
        val due = parse("type" to " patrol_due ", "patrol_run_number" to " RUN-7 ", "notification_number" to " ",
            "priority" to "high", "notification_title" to " Patrol due ", "related_entity_code" to "RUN-8")
        assertEquals(PatrolPushPayload("patrol_due", "RUN-7", null, "high", "Patrol due", null), due)
        assertTrue(due.isPatrolAlert)
        // The related entity stands in for the run only on patrol types.
        assertEquals("RUN-8", parse("type" to "patrol_reminder_2", "related_entity_code" to " RUN-8 ").patrolRunNumber)
        val incident = parse("type" to "incident_update", "related_entity_code" to "INC-1")
        assertNull(incident.patrolRunNumber)
        assertFalse(incident.isPatrolAlert)
        assertFalse(parse("type" to "shift_reminder", "patrol_run_number" to "RUN-7").isPatrolAlert)
        assertFalse(parse("type" to "patrol_reminder_1", "patrol_run_number" to "  ").isPatrolAlert)
        assertFalse(parse("patrol_run_number" to "RUN-7").isPatrolAlert)
    }

    @Test
    fun everyAlertForOneRunSharesOneNotification() {
        val due = PatrolNotificationPolicy.plan(PatrolPushPayload("patrol_due", "RUN-7", "NTF-1", "high"))
        assertEquals(due, PatrolNotificationPolicy.plan(PatrolPushPayload("patrol_reminder_2", "RUN-7", "NTF-2", null)))
        assertEquals(PatrolNotificationPolicy.CHANNEL_ID, due.channelId)
        assertEquals(due.notificationId, due.requestCode)
        assertNotEquals(due.notificationId, PatrolNotificationPolicy.plan(PatrolPushPayload("patrol_due", "RUN-8", "NTF-1", null)).notificationId)
        // Without a run the notification number keys it, then the type.
        assertEquals("NTF-1", PatrolPushPayload("patrol_due", " ", "NTF-1", null).stableKey)
        assertEquals("patrol_due", PatrolPushPayload("patrol_due", null, "", null).stableKey)
    }
}
