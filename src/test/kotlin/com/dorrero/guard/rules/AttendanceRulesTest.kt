/*
 * Table-style checks of two pure decision functions behind the Attendance screen.
 * AttendanceActionPolicyEvaluator takes a shift status string plus code, location-ready, geofence
 * and submitting flags, and returns whether check-in and check-out are enabled and the message to
 * show. LocationUiState builds a readiness from permission, location-services state, a snapshot or
 * a failure. withDeviceState recomputes that readiness and keeps or drops the snapshot.
 */
package com.dorrero.guard.rules

import com.dorrero.guard.core.attendance.AttendanceActionPolicy
import com.dorrero.guard.core.attendance.AttendanceActionPolicyEvaluator
import com.dorrero.guard.core.location.GuardLocationSnapshot
import com.dorrero.guard.core.location.LocationDisabledException
import com.dorrero.guard.core.location.LocationPermissionRequiredException
import com.dorrero.guard.core.location.LocationPermissionState
import com.dorrero.guard.core.location.LocationUnavailableException
import com.dorrero.guard.ui.screens.attendance.LocationReadiness
import com.dorrero.guard.ui.screens.attendance.LocationUiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** AttendanceActionPolicyEvaluator and LocationUiState: what the Attendance screen enables and shows. */
class AttendanceRulesTest {
    /**
     * All flags default to the favourable case, so each assertion changes one condition at a time.
     */
    private fun evaluate(status: String?, code: Boolean = true, ready: Boolean = true, inside: Boolean = true, submitting: Boolean = false) =
        AttendanceActionPolicyEvaluator.evaluate(status, code, ready, inside, submitting)

    @Test
    fun checkInNeedsAScheduledShiftAReadyLocationAndTheGeofence() {
        // The status is matched after trimming and ignoring case, so " Scheduled " counts as
        // scheduled.
        assertEquals(AttendanceActionPolicy(true, false, "Ready for check-in."), evaluate(" Scheduled "))
        assertEquals(AttendanceActionPolicy(false, false, "Location must be ready before check-in."), evaluate("scheduled", ready = false))
        assertEquals(
            AttendanceActionPolicy(false, false, "You must be inside the assigned site area before checking in."),
            evaluate("scheduled", inside = false),
        )
        assertEquals(AttendanceActionPolicy(false, false, "Attendance action in progress."), evaluate("scheduled", submitting = true))
    }

    @Test
    fun checkOutNeedsAnOpenAttendanceCode() {
        // on_break allows check-out just as checked_in does, with the same message.
        listOf(" Checked_In ", "ON_BREAK").forEach {
            assertEquals(AttendanceActionPolicy(false, true, "You are checked in. Check out when your shift is complete."), evaluate(it))
        }
        // Without an open attendance code, or while a submission is running, check-out stays off
        // even for a guard who is checked in.
        assertEquals(false, evaluate("checked_in", code = false).canCheckOut)
        assertEquals(false, evaluate("checked_in", submitting = true).canCheckOut)
        assertEquals("Your shift attendance is already completed.", evaluate("checked_out").disabledReason)
        assertEquals("Your attendance requires supervisor review.", evaluate("exception").disabledReason)
        // A missing status and absent both fall back to the no-shift message.
        listOf(null, "absent").forEach {
            assertEquals(AttendanceActionPolicy(false, false, "Attendance actions are unavailable until a scheduled shift is loaded."), evaluate(it))
        }
    }

    /**
     * Coarse permission alone counts as granted for these rules.
     */
    private val granted = LocationPermissionState(fineLocationGranted = false, coarseLocationGranted = true)
    private val denied = LocationPermissionState.NotGranted
    /**
     * An accuracy of 8 m is good enough to be ready, while the same fix at 150 m is reported as
     * too low.
     */
    private val accurate = GuardLocationSnapshot(6.4281, 3.4219, 8f, 0L)

    @Test
    fun readinessFromPermissionAndServices() {
        val permanentlyDenied = LocationUiState.fromPermission(denied, true, permissionPermanentlyDenied = true)
        assertEquals(listOf("Open settings", "Denied"), listOf(permanentlyDenied.readinessLabel, permanentlyDenied.permissionLabel))
        // A granted permission drops a stale denial flag.
        val regranted = LocationUiState.fromPermission(granted, true, permissionPermanentlyDenied = true)
        // Granted permission with services on but no fix yet gives LocationUnavailable, not
        // LocationReady.
        assertEquals(LocationReadiness.LocationUnavailable, regranted.readiness)
        assertEquals("Granted", regranted.permissionLabel)
        assertEquals("Required", LocationUiState.fromPermission(denied, false).permissionLabel)
        assertEquals(LocationReadiness.PermissionRequired, LocationUiState.fromPermission(denied, false).readiness)
        assertEquals(LocationReadiness.LocationDisabled, LocationUiState.fromPermission(granted, false).readiness)
    }

    @Test
    fun aSnapshotIsReadyOnlyWhenAccurateAndKeptWhileDeviceStateAllows() {
        assertEquals(LocationReadiness.LocationReady, LocationUiState.fromSnapshot(granted, true, accurate).readiness)
        assertEquals("Accuracy too low", LocationUiState.fromSnapshot(granted, true, accurate.copy(accuracyMeters = 150f)).readinessLabel)
        // Revoking permission overrides an accurate snapshot, but the snapshot is kept, so
        // restoring permission makes the state ready again.
        val revoked = LocationUiState.fromSnapshot(denied, true, accurate)
        assertEquals(LocationReadiness.PermissionRequired, revoked.readiness)
        val restored = revoked.withDeviceState(granted, true, permissionPermanentlyDenied = false)
        assertEquals(LocationReadiness.LocationReady, restored.readiness)
        assertEquals(accurate, restored.snapshot)
        val servicesOff = restored.withDeviceState(granted, false, permissionPermanentlyDenied = false)
        assertEquals(LocationReadiness.LocationDisabled, servicesOff.readiness)
        // Turning location services off drops the snapshot, so a later restore would need a fresh
        // fix.
        assertNull(servicesOff.snapshot)
    }

    @Test
    fun failuresMapByTypeThenByDeviceState() {
        fun readiness(permission: LocationPermissionState, enabled: Boolean, error: Throwable) =
            LocationUiState.fromFailure(permission, enabled, error).readiness
        // A permission exception wins even when the permission state says granted.
        assertEquals(LocationReadiness.PermissionRequired, readiness(granted, true, LocationPermissionRequiredException()))
        // Otherwise device state decides first: a denied permission turns a disabled-location
        // failure into PermissionRequired, and services turned off turn an unavailable failure
        // into LocationDisabled.
        assertEquals(LocationReadiness.PermissionRequired, readiness(denied, true, LocationDisabledException()))
        assertEquals(LocationReadiness.LocationDisabled, readiness(granted, true, LocationDisabledException()))
        assertEquals(LocationReadiness.LocationDisabled, readiness(granted, false, LocationUnavailableException()))
        assertEquals(LocationReadiness.LocationUnavailable, readiness(granted, true, LocationUnavailableException()))
    }
}
