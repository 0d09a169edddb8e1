/*
 * Signs in and opens Incidents, first submitting an empty form to check that the required-field
 * message shows and nothing reaches the stub. It then files a fire incident at high severity and
 * raises an SOS through its confirm step. Each report is checked by its number on screen, its list
 * entry, and the fields the stub stored.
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

/** Report an incident and raise an SOS from the Incidents screen. */
@RunWith(RobolectricTestRunner::class)
class IncidentJobTest {
    private val host = GuardAppRule()
    private val compose = guardAppComposeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    @Test
    fun incidentAndSosAreReportedAndListed() {
        compose.signIn("EMP-100234", "Guard#2024")
        compose.waitForText("Quick actions")
        compose.onNodeWithText("Incidents").performClick()
        compose.waitForText("No incidents reported yet.")

        // With title and description empty, the message appears and the stub's incident count
        // stays 0.
        compose.tapInPlace("Submit incident")
        compose.waitForText("Title and description are required.")
        assertEquals(0, host.stub.incidents().size)

        // These choose the incident type and severity, which show up below as the stored type and
        // the "(high)" list suffix.
        compose.tapInPlace("fire")
        compose.tapInPlace("high")
        compose.onNode(hasSetTextAction() and hasText("Title")).performTextInput("Smoke at generator")
        compose.onNode(hasSetTextAction() and hasText("Description")).performTextInput("Smoke seen near the generator house.")
        compose.tapInPlace("Submit incident")
        // The number is the first in the sequence because the stub is reset before each test.
        compose.waitForText("Incident submitted: INC-000001")
        compose.waitForText("Smoke at generator (high)")
        val incident = host.stub.incidents().single()
        assertEquals("fire", incident.get("incident_type").asString)
        assertEquals("Smoke seen near the generator house.", incident.get("description").asString)

        // SOS takes two taps: Send opens a confirmation, and only Confirm posts it.
        compose.tapInPlace("Send SOS")
        compose.waitForText("Send SOS?")
        compose.tapInPlace("Confirm SOS")
        compose.waitForText("SOS sent: INC-000002")
        // last() is used because the fire incident is still stored first. The SOS is stored with
        // type sos and listed as critical.
        assertEquals("sos", host.stub.incidents().last().get("incident_type").asString)
        compose.waitForText("SOS alert (critical)")
    }
}
