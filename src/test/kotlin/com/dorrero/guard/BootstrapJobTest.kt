package com.dorrero.guard

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Launch and bootstrap, from MainActivity to the screen the session restore decides. */
@RunWith(RobolectricTestRunner::class)
class BootstrapJobTest {
    private val host = GuardAppRule()
    private val compose = guardAppComposeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    private fun relaunch(previous: ActivityScenario<MainActivity>) =
        previous.close().let { ActivityScenario.launch(MainActivity::class.java) }

    private fun refreshes() = host.stub.requestLog().count { it == "POST /api/v1/auth/refresh 200" }

    @Test
    fun launchRestoresStoredSessionOrSendsToLoginAndWaitsOutNetworkLoss() {
        compose.signIn("EMP-100234", "Guard#2024") // no tokens at launch: Login
        compose.waitForText("Quick actions")

        var app = relaunch(compose.activityRule.scenario) // stored tokens: Home without signing in
        compose.waitForText("Quick actions")
        assertEquals(0, refreshes())

        host.stub.expireAccessTokens("EMP-100234")
        app = relaunch(app) // the 401 is mended by one refresh
        compose.waitForText("Quick actions")
        assertEquals(1, refreshes())

        host.stub.stop()
        app = relaunch(app)
        compose.waitForText("Please check your internet connection")
        host.stub.resume()
        compose.onNodeWithText("Retry").performClick()
        compose.waitForText("Quick actions")

        host.stub.stop()
        app = relaunch(app) // offline again: Sign in leaves Bootstrap for Login
        compose.waitForText("Please check your internet connection")
        compose.onNodeWithText("Sign in").performClick()
        compose.waitForText("Employee ID")
        host.stub.resume()

        host.stub.expireSessions("EMP-100234")
        app = relaunch(app) // the refresh is refused too: Login
        compose.waitForText("Sign In")
        compose.onNodeWithText("Quick actions").assertDoesNotExist()

        host.stub.setAppVersion(10, "3.0.0", 9)
        relaunch(app) // the version check comes first
        compose.waitForText("Update required")
    }
}
