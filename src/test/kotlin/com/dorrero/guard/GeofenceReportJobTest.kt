package com.dorrero.guard

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A checked-in guard's inside/outside state is posted on each new location. */
@RunWith(RobolectricTestRunner::class)
class GeofenceReportJobTest {
    private val host = GuardAppRule()
    private val compose = guardAppComposeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    @Test
    fun checkedInGuardReportsInsideThenOutside() {
        compose.openAttendance()
        // A scheduled (not yet checked-in) guard's fix is not reported.
        assertTrue(host.stub.geofenceAlerts().isEmpty())

        compose.checkIn()
        compose.waitUntil(10_000) { host.stub.geofenceAlerts().isNotEmpty() }
        assertTrue(host.stub.geofenceAlerts().all { it["is_inside_radius"].asBoolean })

        // About 1.1 km north of the site, outside its 150 m geofence.
        host.setLocation(GuardAppRule.SITE_LATITUDE + 0.01, GuardAppRule.SITE_LONGITUDE)
        compose.tap("Refresh location")
        compose.waitUntil(10_000) { host.stub.geofenceAlerts().any { !it["is_inside_radius"].asBoolean } }
        val outside = host.stub.geofenceAlerts().last()
        assertEquals(false, outside["is_inside_radius"].asBoolean)
        assertEquals(1112.0, outside["distance_meters"].asDouble, 1.0)
        assertEquals(150.0, outside["radius_meters"].asDouble, 0.0)
        assertEquals("EMP-100234", outside["employee_id"].asString)
    }
}
