/*
 * Calls the messaging service's onNewToken directly and reads the stub's device registrations. It
 * checks that a token is registered only once a guard is signed in, that a registration which
 * first fails is retried, and that logout deactivates every registered token.
 */
package com.dorrero.guard

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dorrero.guard.core.notifications.GuardFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** FCM's new token registered for the signed-in guard (retried), unregistered at logout. */
@RunWith(RobolectricTestRunner::class)
class PushRegistrationJobTest {
    private val host = GuardAppRule()
    private val compose = guardAppComposeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    private fun newToken(token: String) =
        Robolectric.buildService(GuardFirebaseMessagingService::class.java).create().get().onNewToken(token)

    /**
     * Maps each registered push token to its active flag; if a token was registered twice, its
     * last record wins.
     */
    private fun devices() = host.stub.deviceRegistrations().associate { it.get("push_token").asString to it.get("active").asBoolean }

    @Test
    fun newTokenIsRegisteredUntilLogout() {
        newToken("token-before-sign-in")
        compose.signIn("EMP-100234", "Guard#2024")
        compose.waitForText("Quick actions")

        newToken("token-1")
        compose.waitUntil(10_000) { devices().isNotEmpty() }
        // token-before-sign-in is absent, so a token that arrives while signed out is not
        // registered later.
        assertEquals(mapOf("token-1" to true), devices())
        assertEquals("EMP-100234", host.stub.deviceRegistrations().single().get("employee_id").asString)

        // The backend is unreachable for the first try; a later one of the three gets through.
        host.stub.stop()
        newToken("token-2")
        // The pause keeps the backend down long enough for the first attempt to fail before the
        // stub comes back.
        Thread.sleep(1_500)
        host.stub.resume()
        compose.waitUntil(10_000) { devices().size == 2 }

        compose.onNodeWithText("Logout").performClick()
        compose.waitForText("Sign In")
        assertEquals(mapOf("token-1" to false, "token-2" to false), devices())
    }
}
