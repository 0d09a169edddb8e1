/*
 * Signs in, opens DAR with no report for the shift, saves a summary as a draft, then adds issues
 * and submits. The screen's status line and the stub's stored report are both checked after each
 * step. Reading a single stored report after both steps shows that submit updates the draft rather
 * than creating a second report.
 */
package com.dorrero.guard

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Save today's DAR as a draft, then submit that same report. */
@RunWith(RobolectricTestRunner::class)
class DarJobTest {
    private val host = GuardAppRule()
    private val compose = guardAppComposeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    @Test
    fun draftIsSavedThenSubmitted() {
        compose.signIn("EMP-100234", "Guard#2024")
        compose.waitForText("Quick actions")
        compose.onNodeWithText("DAR").performClick()
        compose.waitForText("No DAR report found for the current shift yet.")
        compose.onNodeWithText("Shift: SHIFT-DAY").assertExists()
        compose.onNodeWithText("Employee: EMP-100234").assertExists()

        // Fields are found by their editable role plus their label text, since several nodes can
        // carry the same text.
        compose.onNode(hasSetTextAction() and hasText("Summary")).performTextInput("Quiet morning.")
        // Fires the click action directly with no scroll, using the tapInPlace helper.
        compose.tapInPlace("Save Draft")
        compose.waitForText("DAR draft saved.")
        compose.waitForText("Status: Draft")
        // The number is the first in the sequence because GuardAppRule resets the stub before each
        // test.
        compose.onNodeWithText("DAR-000001 • Draft").assertExists()
        assertEquals("draft", host.stub.darReports().single().get("report_status").asString)

        compose.onNode(hasSetTextAction() and hasText("Issues")).performTextInput("Gate 2 light out.")
        compose.tapInPlace("Submit")
        compose.waitForText("DAR submitted for review successfully.")
        compose.waitForText("Status: Pending Review")
        // single() fails if the stub holds more than one report, so this also proves the draft was
        // reused.
        val report = host.stub.darReports().single()
        assertEquals("submitted", report.get("report_status").asString)
        // The summary typed before the draft was saved is still in the submitted content.
        assertEquals("Quiet morning.", report.getAsJsonObject("report_content").get("summary").asString)
        assertEquals("Gate 2 light out.", report.getAsJsonObject("report_content").get("issues").asString)
    }
}
