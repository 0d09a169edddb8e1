package com.dorrero.guard.rules

import com.dorrero.guard.core.auth.model.GuardSiteContext
import com.dorrero.guard.core.geofence.DistanceCalculator
import com.dorrero.guard.core.geofence.GeofenceValidationResult.InsideRadius
import com.dorrero.guard.core.geofence.GeofenceValidationResult.LocationUnavailable
import com.dorrero.guard.core.geofence.GeofenceValidationResult.OutsideRadius
import com.dorrero.guard.core.geofence.GeofenceValidationResult.RadiusUnavailable
import com.dorrero.guard.core.geofence.GuardGeofenceValidator.validate
import com.dorrero.guard.core.location.GuardLocationSnapshot
import com.dorrero.guard.core.model.SiteCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** GuardGeofenceValidator: which fixes and sites are compared, and the radius boundary. */
class GeofenceRulesTest {
    private val site = GuardSiteContext(SiteCode("SITE-LAGOS-01"), "Yard", 6.4281, 3.4219, 150.0)

    private fun fix(latitude: Double = 6.4281, accuracy: Float? = 8f) = GuardLocationSnapshot(latitude, 3.4219, accuracy, 0L)

    @Test
    fun aFixWithoutUsableAccuracyIsUnavailableBeforeTheSiteIsRead() {
        assertSame(LocationUnavailable, validate(null, site))
        assertSame(LocationUnavailable, validate(fix(accuracy = null), null))
        assertSame(LocationUnavailable, validate(fix(accuracy = 100.5f), site))
        assertTrue(validate(fix(accuracy = 100f), site).allowsCheckIn)
    }

    @Test
    fun anIncompleteSiteOrNonPositiveRadiusIsUnavailable() {
        listOf(
            null,
            site.copy(latitude = null),
            site.copy(longitude = null),
            site.copy(geofenceRadiusMeters = null),
            site.copy(geofenceRadiusMeters = 0.0),
            site.copy(geofenceRadiusMeters = -5.0),
        ).forEach { assertSame(RadiusUnavailable, validate(fix(), it)) }
    }

    @Test
    fun theRadiusIsInclusiveAndOnlyInsideAllowsCheckIn() {
        val north = fix(latitude = 6.4291)
        val distance = DistanceCalculator.distanceMeters(6.4291, 3.4219, 6.4281, 3.4219)
        assertEquals(111.19, distance, 0.05)
        assertEquals(InsideRadius(distance, distance), validate(north, site.copy(geofenceRadiusMeters = distance)))
        val outside = validate(north, site.copy(geofenceRadiusMeters = distance - 0.01))
        assertTrue(outside is OutsideRadius)
        assertFalse(outside.allowsCheckIn)
    }
}
