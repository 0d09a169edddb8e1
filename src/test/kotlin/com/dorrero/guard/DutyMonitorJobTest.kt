/*
 * Checks that check-in starts GuardDutyMonitorService, that the running service posts one location
 * ping matching the device fix, and that both check-out and logout ask for the service to stop.
 * Robolectric only records service starts and stops, so the test reads those records from the
 * application shadow and builds the service from the recorded intent itself.
 */
package com.dorrero.guard

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.dorrero.guard.core.monitoring.GuardDutyMonitorService
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Check-in starts the duty monitor, which posts location pings; check-out and logout stop it. */
@RunWith(RobolectricTestRunner::class)
class DutyMonitorJobTest {
    private val host = GuardAppRule()
    private val compose = guardAppComposeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    /**
     * The application shadow keeps queues of started and stopped service intents, and each next...
     * call takes one off.
     */
    private val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())

    @Test
    fun checkedInGuardIsMonitoredUntilCheckOutAndLogout() {
        compose.openAttendance()
        // Drains any stops recorded before check-in, so the later reads see only stops caused by
        // check-out and logout.
        while (app.nextStoppedService != null) Unit
        compose.checkIn()
        val started = app.nextStartedService
        assertEquals(GuardDutyMonitorService::class.java.name, started.component?.className)

        // Android runs the started service: it reads the device's fix and posts it.
        val service = Robolectric.buildService(GuardDutyMonitorService::class.java, started).create().startCommand(0, 1)
        // The finally block destroys the built service whichever way the assertions end.
        try {
            compose.waitUntil(20_000) { host.stub.locationPings().isNotEmpty() }
            // single() requires exactly one ping by this point.
            val ping = host.stub.locationPings().single()
            assertEquals("EMP-100234", ping["employee_id"].asString)
            // The 1e-9 tolerance means the posted coordinates must equal the simulated fix.
            assertEquals(GuardAppRule.SITE_LATITUDE, ping["latitude"].asDouble, 1e-9)
            assertEquals(GuardAppRule.SITE_LONGITUDE, ping["longitude"].asDouble, 1e-9)

            compose.tap("Check out")
            compose.waitForText("Checked out.")
            assertEquals(GuardDutyMonitorService::class.java.name, app.nextStoppedService?.component?.className)

            compose.tap("Home")
            compose.waitForText("Quick actions")
            compose.tap("Logout")
            compose.waitForText("Sign In")
            // Logout yields a stop record of its own, separate from the one check-out produced.
            assertEquals(GuardDutyMonitorService::class.java.name, app.nextStoppedService?.component?.className)
        } finally {
            service.destroy()
        }
    }
}
