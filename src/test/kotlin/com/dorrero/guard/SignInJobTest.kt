package com.dorrero.guard

import androidx.compose.ui.test.onNodeWithText
import com.dorrero.guard.core.auth.storage.EncryptedTokenStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J2: sign in from the Login screen. */
@RunWith(RobolectricTestRunner::class)
class SignInJobTest {
    private val host = GuardAppRule()
    private val compose = guardAppComposeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    @Test
    fun signInStoresTokensAndShowsHome() {
        compose.signIn("emp-100234", "Guard#2024")
        compose.waitForText("Harbour Point Logistics Yard")
        compose.onNodeWithText("Quick actions").assertExists()
        assertNotNull(EncryptedTokenStorage(compose.activity).read())
        assertEquals("GET /api/v1/guard-app/bootstrap 200", host.stub.requestLog().last { "bootstrap" in it })
    }
}
