/*
 * Runs the app against the stub backend through two update cases. Each case first lets launch
 * reach Sign In, then changes the version the stub advertises, so the check that runs on the next
 * sign-in sees the new value. A required update blocks the app with its own screen, while an
 * optional one shows a dialog that Later dismisses. That dismissal lasts across sign-ins until the
 * stub advertises a different version name. Both cases assert that Update fires a view intent at
 * the store listing.
 */
package com.dorrero.guard

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** App updates, required (Force update screen) and optional (dialog). */
@RunWith(RobolectricTestRunner::class)
class AppUpdateJobTest {
    private val host = GuardAppRule()
    private val compose = guardAppComposeRule()

    /**
     * The host is the outer rule, so the stub reset, permissions and location are set before the
     * activity launches. Its looper idle then runs after the compose rule has torn the activity
     * down.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    private fun assertStoreOpened() {
        // Takes the latest started intent off Robolectric's record. If nothing was started, the
        // read of action on null throws and fails the test.
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.dorrero.guard", started.dataString)
    }

    @Test
    fun requiredUpdateShowsForceUpdateScreenWhoseButtonOpensTheStore() {
        // The version is changed only after Sign In shows, so the launch check has already used
        // the seeded version and the change is seen by the sign-in check.
        compose.waitForText("Sign In") // the launch check has passed
        host.stub.setAppVersion(10, "3.0.0", 9)
        compose.signIn("EMP-100234", "Guard#2024")
        compose.waitForText("Update required")
        compose.onNodeWithText("Update").performClick()
        assertStoreOpened()
    }

    @Test
    fun optionalUpdateDialogOpensTheStoreAndLaterHidesItUntilANewerVersion() {
        compose.waitForText("Sign In")
        host.stub.setAppVersion(9, "2.1.0", 6)
        compose.signIn("EMP-100234", "Guard#2024")
        compose.waitForText("Update Available")
        compose.onNodeWithText("Update").performClick()
        assertStoreOpened()
        // Dismisses the dialog. The following steps show that this dismissal outlives a logout and
        // sign-in.
        compose.onNodeWithText("Later").performClick()
        compose.onNodeWithText("Update Available").assertDoesNotExist()

        compose.onNodeWithText("Logout").performClick()
        compose.signIn("EMP-100234", "Guard#2024") // checks again: same version, still hidden
        compose.waitForText("Quick actions")
        compose.onNodeWithText("Update Available").assertDoesNotExist()

        compose.onNodeWithText("Logout").performClick()
        // Between the second and third sign-in, only the first argument and the version name
        // change, and that is enough to bring the dialog back.
        host.stub.setAppVersion(10, "2.2.0", 6)
        compose.signIn("EMP-100234", "Guard#2024")
        compose.waitForText("Update Available")
    }
}
