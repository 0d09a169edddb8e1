package com.dorrero.guard

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.test.StandardTestDispatcher
import java.net.URI
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubs.backend.StubBackend
import stubs.keystore.FakeAndroidKeyStore

/**
 * Hosts the app the way its users run it: the device keystore stand-in installed, the stub backend
 * listening on the port of the build-time base URL (reset to its seed before each test), location
 * permission granted and the device's location set through LocationManager.
 */
class GuardAppRule : ExternalResource() {
    val stub: StubBackend get() = sharedStub

    override fun before() {
        sharedStub.reset()
        // Android starts the manifest's FirebaseInitProvider with the process; Robolectric on first use.
        ApplicationProvider.getApplicationContext<Application>().contentResolver
            .acquireContentProviderClient("com.dorrero.guard.firebaseinitprovider")?.close()
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        setLocation(SITE_LATITUDE, SITE_LONGITUDE)
    }

    /**
     * Runs what the activity's teardown posted to the main looper before Robolectric drops it: a
     * dropped post leaves Compose's process-wide AndroidUiDispatcher (and the snapshot flushing on
     * it) stuck for every later test in the JVM.
     */
    override fun after() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun grant(vararg permissions: String) {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(*permissions)
    }

    fun setLocation(latitude: Double, longitude: Double) {
        val manager = ApplicationProvider.getApplicationContext<Context>()
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            accuracy = 8f
            time = System.currentTimeMillis()
        }
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(location)
    }

    companion object {
        /** The seeded site (stubs/seed.json). */
        const val SITE_LATITUDE = 6.4281
        const val SITE_LONGITUDE = 3.4219

        val sharedStub: StubBackend by lazy {
            FakeAndroidKeyStore.install()
            StubBackend.start(URI(BuildConfig.DORRERO_API_BASE_URL).port)
        }
    }
}

/**
 * MainActivity under a compose rule whose effects are dispatched on the test's main thread, as
 * Dispatchers.Main does on a device (the rule's default dispatcher resumes them on OkHttp's threads).
 */
@OptIn(ExperimentalTestApi::class)
fun guardAppComposeRule() = createAndroidComposeRule(MainActivity::class.java, StandardTestDispatcher())

typealias GuardComposeRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** Waits (main looper and the app's calls) until [text] shows somewhere on the screen. */
fun GuardComposeRule.waitForText(text: String, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** Types the credentials into the Login screen and taps Sign In, as a guard would. */
fun GuardComposeRule.signIn(employeeId: String, password: String) {
    waitForText("Sign In")
    onNode(hasSetTextAction() and hasText("ABCD001", substring = true)).performTextInput(employeeId)
    onNode(hasSetTextAction() and hasText("Password")).performTextInput(password)
    onNodeWithText("Sign In").performClick()
}
