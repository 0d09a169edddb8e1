/*
 * Exercises the Login screen against the stub backend: a successful sign-in that stores tokens and
 * loads bootstrap data, a rejected password, empty-field validation, and a guard who must reset
 * the password.
 */
package com.dorrero.guard

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import com.dorrero.guard.core.auth.model.AuthUserMessages
import com.dorrero.guard.core.auth.storage.EncryptedTokenStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign in from the Login screen. */
@RunWith(RobolectricTestRunner::class)
class SignInJobTest {
    private val host = GuardAppRule()
    private val compose = guardAppComposeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    @Test
    fun signInStoresTokensAndShowsHome() {
        // The lowercase employee ID still signs in, so the ID is accepted regardless of case.
        compose.signIn("emp-100234", "Guard#2024")
        compose.waitForText("Harbour Point Logistics Yard")
        compose.onNodeWithText("Quick actions").assertExists()
        assertNotNull(EncryptedTokenStorage(compose.activity).read())
        // The stub logs each request as method, path and status; the last bootstrap call must have
        // returned 200.
        assertEquals("GET /api/v1/guard-app/bootstrap 200", host.stub.requestLog().last { "bootstrap" in it })
    }

    @Test
    fun wrongPasswordAndEmptyFieldsStayOnFormAndMustResetOpensPasswordReset() {
        compose.signIn("EMP-100234", "Wrong#Pass1")
        compose.waitForText(AuthUserMessages.InvalidCredentials)
        assertNull(EncryptedTokenStorage(compose.activity).read())

        // Fields are looked up again by index on each pass, because a matcher over all editable
        // nodes has no single node to clear.
        compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().indices
            .forEach { compose.onAllNodes(hasSetTextAction())[it].performTextClearance() }
        // With both fields empty the submit button is disabled, and Try Again then shows both
        // required-field errors.
        compose.onNodeWithText("Sign In").assertIsNotEnabled()
        compose.onNodeWithText("Try Again").performClick()
        compose.onNodeWithText("Employee ID is required.").assertExists()
        compose.onNodeWithText("Password is required.").assertExists()

        compose.signIn("EMP-100235", "Welcome#1")
        compose.waitForText("Password Change Required")
        assertNull(host.stub.requestLog().lastOrNull { "bootstrap" in it }) // no bootstrap before the reset
    }
}
