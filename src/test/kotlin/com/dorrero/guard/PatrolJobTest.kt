/*
 * Follows one assigned patrol run through its lifecycle on the Patrol screen, checking both the UI
 * messages and the run record the stub backend keeps after each step. The steps depend on this
 * order: start, complete the first checkpoint, report an exception on the next, open an incident
 * and come back, defer completion, then complete. run() reads the stub's patrol run and fails
 * unless there is exactly one.
 */
package com.dorrero.guard

import android.Manifest
import android.app.NotificationManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.dorrero.guard.core.notifications.PatrolNotificationHelper
import com.dorrero.guard.core.notifications.PatrolPushPayload
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The assigned patrol from the Patrol screen, start to completion. */
@RunWith(RobolectricTestRunner::class)
class PatrolJobTest {
    private val host = GuardAppRule()
    private val compose = guardAppComposeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    // The click action itself: scrolling to a button would fight the focused text field's bring-into-view.
    private fun run() = host.stub.patrolRuns().single()

    @Test
    fun assignedPatrolRunsFromStartToCompletion() {
        compose.signIn("EMP-100234", "Guard#2024")
        compose.waitForText("Quick actions")
        compose.onNodeWithText("Patrol").performClick()
        compose.waitForText("Run RUN-000001 - 0% complete")
        compose.onNodeWithText("Perimeter patrol").assertExists()
        compose.onNodeWithText("3. Generator house").assertExists()

        compose.tapInPlace("Start patrol")
        compose.waitForText("Patrol started.")
        // The stub stores the run status as a lowercase snake-case string.
        assertEquals("in_progress", run().get("run_status").asString)

        compose.tapInPlace("Mark checkpoint complete")
        compose.waitForText("Checkpoint completed.")
        // single() asserts that completing the checkpoint produced exactly one scan.
        val scan = run().getAsJsonArray("scans").single().asJsonObject
        assertEquals("CP-MAIN-GATE", scan.get("checkpoint_code").asString)
        // The recorded latitude must match the host rule's site constant to within 1e-6, which
        // ties the scan to that site position and not to some other coordinate.
        assertEquals(GuardAppRule.SITE_LATITUDE, scan.get("latitude").asDouble, 1e-6)
        compose.onNodeWithText("Next: Warehouse B loading bay").assertExists()

        compose.tapInPlace("Report exception")
        // The exception form opens with access_blocked already filled in as the reason.
        compose.onNode(hasSetTextAction() and hasText("access_blocked")).assertExists()
        compose.onNode(hasSetTextAction() and hasText("Note")).performTextInput("Bay door chained")
        compose.tapInPlace("Submit exception")
        compose.waitForText("Exception submitted for Supervisor review.")
        // Exceptions are stored as an object keyed by checkpoint code, here the checkpoint that
        // follows the main gate.
        val exception = run().getAsJsonObject("exceptions").getAsJsonObject("CP-WAREHOUSE-B")
        assertEquals("access_blocked", exception.get("reason").asString)
        assertEquals("Bay door chained", exception.get("reason_note").asString)

        compose.tapInPlace("Report incident")
        // Reporting an incident from the patrol opens a form that already carries the run and the
        // current checkpoint.
        compose.waitForText("Patrol run RUN-000001")
        compose.onNodeWithText("Checkpoint: Generator house").assertExists()
        // System Back goes through the dispatcher, not a UI button, and must return to the patrol
        // with the completion options shown.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("Defer completion")

        // A patrol alert for this run is showing; deferring completion cancels it.
        host.grant(Manifest.permission.POST_NOTIFICATIONS)
        PatrolNotificationHelper.show(compose.activity, PatrolPushPayload("patrol_reminder_1", "RUN-000001", null, null), null, null)
        val notifications = shadowOf(compose.activity.getSystemService(NotificationManager::class.java))
        // Exactly one notification is posted before the deferral, so the empty list afterwards
        // proves that deferring removed it.
        assertEquals(1, notifications.allNotifications.size)
        compose.tapInPlace("Defer completion")
        compose.waitForText("Patrol completion deferred.")
        assertTrue(notifications.allNotifications.isEmpty())

        compose.tapInPlace("Complete patrol")
        compose.waitForText("Patrol completed.")
        assertEquals("completed", run().get("run_status").asString)
    }
}
