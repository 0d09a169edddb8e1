/*
 * Drives the app against the stub backend with the tenant's Guard App module switched off, and
 * checks that sign-in lands on the module-disabled screen instead of Home. The host rule owns the
 * stub and wraps the compose rule, so the backend and its policy are in place before the activity
 * starts.
 */
package com.dorrero.guard

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dorrero.guard.core.auth.model.AuthUserMessages
import com.dorrero.guard.core.auth.storage.EncryptedTokenStorage
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The tenant has the Guard App disabled. */
@RunWith(RobolectricTestRunner::class)
class ModuleDisabledJobTest {
    private val host = GuardAppRule()
    private val compose = guardAppComposeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    @Test
    fun disabledModuleShowsTenantAndMessageAndBackOnlyPops() {
        host.stub.setPolicy(false, false)
        compose.signIn("EMP-100234", "Guard#2024")
        compose.waitForText(AuthUserMessages.ModuleDisabled)
        compose.onNodeWithText("SBBS Security").assertExists()
        compose.onNodeWithText("Quick actions").assertDoesNotExist()
        // The route is the only back-stack entry: Back pops it without logging out.
        compose.onNodeWithText("Back").performClick()
        compose.waitForIdle()
        // Stored tokens that outlive Back show the pop did not run the logout path, which would
        // have cleared them.
        assertNotNull(EncryptedTokenStorage(compose.activity).read())
    }
}
