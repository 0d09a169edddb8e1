/*
 * Walks a guard whose temporary password must be changed through the Password reset screen:
 * leaving with Log Out, client-side validation, and a successful change that ends on Home.
 */
package com.dorrero.guard

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A guard who must change the temporary password, from the Password reset screen. */
@RunWith(RobolectricTestRunner::class)
class PasswordResetJobTest {
    private val host = GuardAppRule()
    private val compose = guardAppComposeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    /**
     * Finds an editable node whose text or label matches, so each password field is addressed by
     * its label instead of its position.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    @Test
    fun requiredPasswordChangeLeadsHomeAndLogOutLeadsToLogin() {
        // Logging out from the reset screen and signing in again must land on the same screen, so
        // leaving does not clear the requirement.
        compose.signIn("EMP-100235", "Welcome#1")
        compose.waitForText("Password Change Required")
        compose.onNodeWithText("Log Out").performClick()
        compose.signIn("EMP-100235", "Welcome#1")
        compose.waitForText("Password Change Required")

        compose.onNodeWithText("Change Password").performClick()
        compose.onNodeWithText("Current password is required").assertExists()
        compose.onNodeWithText("New password is required").assertExists()
        field("Current Password").performTextInput("Welcome#1")
        field("New Password").performTextInput("Secure#2025")
        field("Confirm New Password").performTextInput("Secure#2026")
        compose.onNodeWithText("Change Password").performClick()
        compose.onNodeWithText("Passwords do not match").assertExists()
        // The mismatch is caught before any network call, so the stub's log has no change-password
        // entry.
        assertTrue(host.stub.requestLog().none { "change-password" in it })

        // The field is cleared first so the retyped value replaces the mismatched one instead of
        // being added to it.
        field("Confirm New Password").performTextClearance()
        field("Confirm New Password").performTextInput("Secure#2025")
        compose.onNodeWithText("Change Password").performClick()
        compose.waitForText("Quick actions")
        assertTrue("POST /api/v1/auth/change-password 200" in host.stub.requestLog())
    }
}
