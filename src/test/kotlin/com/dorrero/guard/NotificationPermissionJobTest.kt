/*
 * Checks that the POST_NOTIFICATIONS request is made once Home first appears after sign-in, and is
 * not repeated after it has been answered, even for a different guard after logout. Robolectric's
 * shadow records the last permission request, so the test answers that request by hand and later
 * compares object identity to prove no new request was made.
 */
package com.dorrero.guard

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The notification permission is asked once after sign-in (SDK 35), never again after the answer. */
@RunWith(RobolectricTestRunner::class)
class NotificationPermissionJobTest {
    private val host = GuardAppRule()
    private val compose = guardAppComposeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    @Test
    fun askedOnceAfterSignInAndNotAgainAfterTheAnswer() {
        compose.signIn("EMP-100234", "Guard#2024")
        compose.waitForText("Quick actions")
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions)
        // The answer is fed back through the activity's result callback on the UI thread, as the
        // platform would do after the dialog; without it the request stays unanswered.
        compose.runOnUiThread {
            compose.activity.onRequestPermissionsResult(
                request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED),
            )
        }

        compose.onNodeWithText("Logout").performClick()
        compose.signIn("EMP-100236", "Night#Watch9") // another guard: the check runs again
        compose.waitForText("Chinedu Eze")
        compose.waitForIdle()
        assertSame(request, shadowOf(compose.activity).lastRequestedPermission)
    }
}
