package com.dorrero.guard.rules

import com.dorrero.guard.core.location.GuardLocationSnapshot
import com.dorrero.guard.core.monitoring.GuardDutyMonitorPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** GuardDutyMonitorPolicy: when the duty monitor runs and which fixes it posts. */
class DutyMonitorPolicyTest {
    private val last = GuardLocationSnapshot(6.4281, 3.4219, 8f, capturedAtMillis = 1_000_000L)

    /** A fix [northMeters] (approximately) north of the last one. */
    private fun moved(northMeters: Double, accuracy: Float? = 8f) =
        last.copy(latitude = last.latitude + northMeters / 111_195.0, accuracyMeters = accuracy)

    @Test
    fun monitorsOnlyWhileCheckedInOrOnBreak() {
        assertTrue(GuardDutyMonitorPolicy.shouldMonitor(" Checked_In "))
        assertTrue(GuardDutyMonitorPolicy.shouldMonitor("ON_BREAK"))
        listOf(null, "scheduled", "completed", "checked_out").forEach { assertFalse(GuardDutyMonitorPolicy.shouldMonitor(it)) }
        assertEquals(15_000L, GuardDutyMonitorPolicy.nextDelayMillis(activePatrol = true))
        assertEquals(30_000L, GuardDutyMonitorPolicy.nextDelayMillis(activePatrol = false))
    }

    @Test
    fun onDutyReportsAfterTwentyFiveMetresOrTwoSilentMinutes() {
        val now = last.capturedAtMillis
        assertTrue(GuardDutyMonitorPolicy.shouldReportLocation(null, last, now))
        // An inaccurate fix is never posted, not even the first or after a long silence.
        assertFalse(GuardDutyMonitorPolicy.shouldReportLocation(null, moved(0.0, accuracy = null), now))
        assertFalse(GuardDutyMonitorPolicy.shouldReportLocation(last, moved(500.0, accuracy = 150f), now + 600_000))
        assertFalse(GuardDutyMonitorPolicy.shouldReportLocation(last, moved(24.0), now + 119_999))
        assertTrue(GuardDutyMonitorPolicy.shouldReportLocation(last, moved(26.0), now + 1_000))
        assertTrue(GuardDutyMonitorPolicy.shouldReportLocation(last, moved(0.0), now + 120_000))
        // A last fix stamped ahead of the clock still counts its distance in time.
        assertTrue(GuardDutyMonitorPolicy.shouldReportLocation(last, moved(0.0), now - 120_000))
    }

    @Test
    fun anActivePatrolReportsAfterTenMetresOrThirtySilentSeconds() {
        val now = last.capturedAtMillis
        assertFalse(GuardDutyMonitorPolicy.shouldReportActivePatrolLocation(last, moved(9.0), now + 29_999))
        assertTrue(GuardDutyMonitorPolicy.shouldReportActivePatrolLocation(last, moved(11.0), now + 1_000))
        assertTrue(GuardDutyMonitorPolicy.shouldReportActivePatrolLocation(last, moved(0.0), now + 30_000))
    }
}
