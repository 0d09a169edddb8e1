/*
 * Decides when a guard's location is tracked and sent while on duty. shouldMonitor gates tracking
 * on attendance status, nextDelayMillis gives the polling delay, and both report checks run one
 * private rule with different thresholds. That rule drops inaccurate fixes, reports the first fix,
 * reports once the silent interval has passed, and otherwise reports only on movement past a
 * minimum distance.
 */
package com.dorrero.guard.core.monitoring

import com.dorrero.guard.core.location.GuardLocationSnapshot
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object GuardDutyMonitorPolicy {
    const val LOCATION_INTERVAL_MILLIS: Long = 30_000L
    const val ACTIVE_PATROL_INTERVAL_MILLIS: Long = 15_000L
    const val MIN_REPORT_DISTANCE_METERS: Double = 25.0
    const val ACTIVE_PATROL_MIN_REPORT_DISTANCE_METERS: Double = 10.0
    const val MAX_SILENT_INTERVAL_MILLIS: Long = 120_000L
    const val ACTIVE_PATROL_MAX_SILENT_INTERVAL_MILLIS: Long = 30_000L

    /**
     * Matches case-insensitively after trimming; null or any other status, such as "checked_out",
     * gives false.
     */
    fun shouldMonitor(attendanceStatus: String?): Boolean =
        attendanceStatus?.trim()?.lowercase() in setOf("checked_in", "on_break")

    fun shouldReportLocation(
        lastReportedLocation: GuardLocationSnapshot?,
        nextLocation: GuardLocationSnapshot,
        nowMillis: Long,
    ): Boolean = shouldReportLocation(
        lastReportedLocation = lastReportedLocation,
        nextLocation = nextLocation,
        nowMillis = nowMillis,
        minDistanceMeters = MIN_REPORT_DISTANCE_METERS,
        maxSilentIntervalMillis = MAX_SILENT_INTERVAL_MILLIS,
    )

    fun shouldReportActivePatrolLocation(
        lastReportedLocation: GuardLocationSnapshot?,
        nextLocation: GuardLocationSnapshot,
        nowMillis: Long,
    ): Boolean = shouldReportLocation(
        lastReportedLocation = lastReportedLocation,
        nextLocation = nextLocation,
        nowMillis = nowMillis,
        minDistanceMeters = ACTIVE_PATROL_MIN_REPORT_DISTANCE_METERS,
        maxSilentIntervalMillis = ACTIVE_PATROL_MAX_SILENT_INTERVAL_MILLIS,
    )

    fun nextDelayMillis(activePatrol: Boolean): Long =
        if (activePatrol) ACTIVE_PATROL_INTERVAL_MILLIS else LOCATION_INTERVAL_MILLIS

    private fun shouldReportLocation(
        lastReportedLocation: GuardLocationSnapshot?,
        nextLocation: GuardLocationSnapshot,
        nowMillis: Long,
        minDistanceMeters: Double,
        maxSilentIntervalMillis: Long,
    ): Boolean {
        // Inaccurate fixes are never reported, even with no prior report or after the silent
        // interval.
        if (!nextLocation.hasUsableAccuracy) return false
        if (lastReportedLocation == null) return true
        // abs turns a current time earlier than the last capture into a positive gap, so it can
        // still trigger a report.
        val elapsedMillis = abs(nowMillis - lastReportedLocation.capturedAtMillis)
        // In default mode a gap of 120000 ms reports regardless of movement, while 119999 ms falls
        // through to the distance test.
        if (elapsedMillis >= maxSilentIntervalMillis) return true
        // For example, 0.0001 degrees of latitude is about 11 m, enough in active patrol (10 m)
        // but not in default mode (25 m).
        return distanceMeters(lastReportedLocation, nextLocation) >= minDistanceMeters
    }

    // Haversine great-circle distance.
    private fun distanceMeters(from: GuardLocationSnapshot, to: GuardLocationSnapshot): Double {
        val earthRadiusMeters = 6_371_000.0
        val fromLatRad = Math.toRadians(from.latitude)
        val toLatRad = Math.toRadians(to.latitude)
        val deltaLat = Math.toRadians(to.latitude - from.latitude)
        val deltaLon = Math.toRadians(to.longitude - from.longitude)
        val a = sin(deltaLat / 2) * sin(deltaLat / 2) +
            cos(fromLatRad) * cos(toLatRad) * sin(deltaLon / 2) * sin(deltaLon / 2)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return earthRadiusMeters * c
    }
}
