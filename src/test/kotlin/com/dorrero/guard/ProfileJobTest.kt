/*
 * Signs in, opens Profile and checks the guard's details, visits each linked screen and returns,
 * then logs out and checks that Back from Login finishes the activity.
 */
package com.dorrero.guard

import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The guard's profile, its links to Attendance and DAR, and logout with the back stack cleared. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobTest {
    private val host = GuardAppRule()
    private val compose = guardAppComposeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    /**
     * Presses Back through the activity's OnBackPressedDispatcher, the same path the system Back
     * gesture takes.
     */
    private fun pressBack() = compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun profileShowsTheGuardOpensLinksAndLogsOut() {
        compose.signIn("EMP-100234", "Guard#2024")
        compose.waitForText("Quick actions")
        compose.tap("Profile")
        compose.waitForText("Employee ID: EMP-100234")
        listOf("Adaeze Okafor", "Site: Harbour Point Logistics Yard", "Shift: SHIFT-DAY (06:00:00 - 18:00:00)", "active")
            .forEach { compose.onNodeWithText(it).assertExists() }

        // Each pair is a link label and text expected on its destination; Back must return to
        // Profile before the next link is tried.
        mapOf("Attendance" to "Attendance calendar", "DAR" to "Report Date: Today").forEach { (link, destination) ->
            compose.tap(link)
            compose.waitForText(destination)
            pressBack()
            compose.waitForText("Employee ID: EMP-100234")
        }

        compose.tap("Logout")
        compose.waitForText("Sign In")
        // Nothing signed-in is left under Login: Back leaves the app.
        assertFalse(compose.activity.isFinishing)
        // Finishing is checked before and after this press, so the change comes from Back and not
        // from logout.
        pressBack()
        compose.waitForIdle()
        assertTrue(compose.activity.isFinishing)
    }
}
