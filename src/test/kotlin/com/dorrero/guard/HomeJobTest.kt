/*
 * Signs in and checks the Home dashboard's guard, site, status and shift texts, and the shift
 * progress bar against the current time. It then opens each quick action and returns with back.
 * Last, it checks that Refresh issues another bootstrap request and that Logout returns to Sign In
 * with the stored tokens cleared.
 */
package com.dorrero.guard

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.onNodeWithText
import com.dorrero.guard.core.auth.storage.EncryptedTokenStorage
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Home dashboard, its quick actions, refresh and logout. */
@RunWith(RobolectricTestRunner::class)
class HomeJobTest {
    private val host = GuardAppRule()
    private val compose = guardAppComposeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    @Test
    fun dashboardOpensEachModuleRefreshesAndLogsOut() {
        compose.signIn("EMP-100234", "Guard#2024")
        compose.waitForText("Quick actions")
        listOf("Adaeze Okafor", "Harbour Point Logistics Yard", "scheduled", "Shift 6:00 AM - 6:00 PM")
            .forEach { compose.onNodeWithText(it).assertExists() }
        // The seeded day shift runs 06:00-18:00; the bar shows the share of it already gone.
        val progress = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
            .fetchSemanticsNode().config[SemanticsProperties.ProgressBarRangeInfo].current
        // The progress is minutes since midnight less 360, clamped to 0..720, over 720. At 12:00
        // that is (720 - 360) / 720 = 0.5. Before 06:00 it clamps to 0, and after 18:00 to 1.
        // Local time is used, with a 0.01 tolerance.
        assertEquals((LocalTime.now().toSecondOfDay() / 60 - 360).coerceIn(0, 720) / 720f, progress, 0.01f)

        // Maps each quick action's label to a text expected on its destination screen.
        mapOf(
            "Attendance" to "Attendance calendar",
            "DAR" to "Report Date: Today",
            "Incidents" to "Report an incident",
            "Patrol" to "Checkpoints",
            "Profile" to "Employee ID: EMP-100234",
        ).forEach { (action, destination) ->
            compose.onNodeWithText(action).assertIsEnabled()
            compose.tap(action)
            compose.waitForText(destination)
            // Goes back through the activity's own back dispatcher, as the system back gesture
            // would.
            compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitForText("Quick actions")
        }

        // Counts the bootstrap requests before Refresh, so the wait below needs only one more.
        val bootstraps = host.stub.requestLog().count { "bootstrap" in it }
        compose.tap("Refresh")
        compose.waitUntil(10_000) { host.stub.requestLog().count { "bootstrap" in it } > bootstraps }

        compose.tap("Logout")
        compose.waitForText("Sign In")
        // A fresh EncryptedTokenStorage reads null, so logout removed the stored tokens, not just
        // the screen state.
        assertNull(EncryptedTokenStorage(compose.activity).read())
    }
}
