/*
 * Feeds FCM data messages straight into GuardFirebaseMessagingService and follows the resulting
 * notification into MainActivity, both while the app is running and from a cold start. Each test
 * starts signed in because the @Before method logs in through the API client and stores the
 * tokens, which skips the Login screen. The compose rule is empty, so each test launches the
 * activity itself, optionally with the notification's saved intent. The replay cache in
 * GuardPatrolPushSignals is cleared after each test so that one test's alert does not reach the
 * next.
 */
package com.dorrero.guard

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.dorrero.guard.core.auth.dto.LoginRequestDto
import com.dorrero.guard.core.auth.model.AuthTokens
import com.dorrero.guard.core.auth.storage.EncryptedTokenStorage
import com.dorrero.guard.core.config.AppConfig
import com.dorrero.guard.core.network.ApiClientConfig
import com.dorrero.guard.core.network.GuardApiClient
import com.dorrero.guard.core.notifications.GuardFirebaseMessagingService
import com.dorrero.guard.core.notifications.GuardPatrolPushSignals
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** FCM patrol alerts delivered to the service, and their notification opening MainActivity. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class PatrolPushJobTest {
    private val host = GuardAppRule()
    /**
     * This rule launches no activity; ActivityScenario does that in each test so the launch intent
     * can be chosen.
     */
    private val compose = createEmptyComposeRule(StandardTestDispatcher())

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    private val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    @Before
    fun signedInDevice() {
        host.grant(Manifest.permission.POST_NOTIFICATIONS)
        val api = GuardApiClient(ApiClientConfig.fromAppConfig(AppConfig.fromEnvironment())).createAuthApi()
        val login = runBlocking { api.login(LoginRequestDto("EMP-100234", "Guard#2024")) }.data
        EncryptedTokenStorage(context).save(AuthTokens(login.accessToken, login.refreshToken))
    }

    /** The process keeps the last alert for late collectors; a new process would start without it. */
    @After
    fun forgetAlert() {
        (GuardPatrolPushSignals::class.java.getDeclaredField("_signals").apply { isAccessible = true }
            .get(GuardPatrolPushSignals) as MutableSharedFlow<*>).resetReplayCache()
    }

    /**
     * Creates the service through Robolectric's lifecycle and calls onMessageReceived with a
     * RemoteMessage whose data bundle holds the given key-value pairs.
     */
    private fun deliver(vararg data: Pair<String, String>) =
        Robolectric.buildService(GuardFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))

    /**
     * Matches substrings and polls for up to ten seconds, which leaves time for navigation after a
     * push or a launch.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * single() fails on zero notifications or on several, so each call also asserts that exactly
     * one is posted.
     */
    private fun onlyNotification(): Notification = notifications.allNotifications.single()

    @Test
    fun alertShowsNotificationAndOpensPatrol() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForText("Quick actions")

        // A non-patrol type is ignored: no notification is posted and Home stays on screen.
        deliver("type" to "shift_reminder", "related_entity_code" to "RUN-000001")
        compose.waitForIdle()
        assertTrue(notifications.allNotifications.isEmpty())
        compose.onNodeWithText("Quick actions").assertExists()

        // With the app in the foreground, the alert both posts a notification titled from
        // notification_title and moves the app to the run.
        deliver("type" to "patrol_due", "patrol_run_number" to "RUN-000001", "notification_title" to "Patrol due")
        assertEquals("Patrol due", onlyNotification().extras.getString(Notification.EXTRA_TITLE))
        waitForText("Run RUN-000001")

        compose.onNodeWithText("Back").performClick()
        waitForText("Quick actions")
        // The PendingIntent's saved intent is what tapping the notification would deliver.
        val tapped = shadowOf(onlyNotification().contentIntent).savedIntent
        assertEquals("com.dorrero.guard.PATROL_ALERT_PUSH", tapped.action)
        // Delivered as a new intent to the running activity, it clears the notification and
        // reopens the run.
        scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, tapped) }
        assertTrue(notifications.allNotifications.isEmpty())
        waitForText("Run RUN-000001")
    }

    @Test
    fun coldStartFromNotificationOpensPatrol() {
        // Here the run number comes from related_entity_code instead of patrol_run_number, and no
        // activity exists yet.
        deliver("type" to "patrol_reminder_2", "related_entity_code" to "RUN-000001")
        val tapped: Intent = shadowOf(onlyNotification().contentIntent).savedIntent
        ActivityScenario.launch<MainActivity>(tapped)
        waitForText("Run RUN-000001")
        compose.waitForIdle()
        compose.onNodeWithText("Perimeter patrol").assertExists()
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun coldStartFromNotificationKeepsThePolicyGate() {
        // With the stub's policy set this way, launching from the notification still stops at
        // Update required and does not open the run.
        host.stub.setPolicy(true, true)
        deliver("type" to "patrol_due", "patrol_run_number" to "RUN-000001")
        ActivityScenario.launch<MainActivity>(shadowOf(onlyNotification().contentIntent).savedIntent)
        waitForText("Update required")
        compose.waitForIdle()
        compose.onNodeWithText("Update required").assertExists()
        compose.onNodeWithText("Run RUN-000001").assertDoesNotExist()
    }
}
