/*
 * Signs the seeded guard in, opens Attendance and walks the geofence: the seeded fix at the site
 * shows granted permission, the 8 m accuracy GuardAppRule sets, and "inside". Moving the fix 0.01°
 * north flips the screen to outside and disables Check in. Moving it back allows check-in, then
 * check-out. Each step is checked on screen and against the stub's stored attendance status.
 */
package com.dorrero.guard

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Location readiness, the geofence, check-in, check-out and the month's calendar. */
@RunWith(RobolectricTestRunner::class)
class AttendanceJobTest {
    private val host = GuardAppRule()
    private val compose = guardAppComposeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    @Test
    fun checkInInsideTheSiteOnlyThenCheckOut() {
        compose.openAttendance()
        // Before any check-in, both calendar times are shown as "-".
        listOf("Permission: Granted", "Accuracy: 8 m", "Inside assigned site", "In - / Out -")
            .forEach { compose.onNodeWithText(it).assertExists() }

        // About 1.1 km north of the site, well outside its 150 m geofence.
        host.setLocation(GuardAppRule.SITE_LATITUDE + 0.01, GuardAppRule.SITE_LONGITUDE)
        compose.tap("Refresh location")
        compose.waitForText("Outside assigned site")
        // Takes the first match, so the assertion holds even when the message appears in more than
        // one place.
        compose.onAllNodesWithText("You must be inside the assigned site area before checking in.")[0].assertExists()
        compose.onNodeWithText("Check in").assertIsNotEnabled()

        host.setLocation(GuardAppRule.SITE_LATITUDE, GuardAppRule.SITE_LONGITUDE)
        compose.tap("Refresh location")
        compose.waitForText("Inside assigned site")
        compose.checkIn()
        assertEquals("checked_in", host.stub.attendanceStatus("EMP-100234"))
        // The calendar reloads with today's check-in time.
        compose.waitForText("In ${LocalDate.now(ZoneOffset.UTC)}T")
        compose.onNodeWithText("Check in").assertIsNotEnabled()

        compose.tap("Check out")
        compose.waitForText("Checked out.")
        assertEquals("completed", host.stub.attendanceStatus("EMP-100234"))
        // Waits for exactly two nodes reading "completed", which appear once check-out is recorded
        // and the calendar reloads.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("completed").fetchSemanticsNodes().size == 2 }
        compose.onNodeWithText("Your shift attendance is already completed.").assertExists()
    }
}
