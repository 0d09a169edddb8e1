/*
 * Holds one position fix with its optional accuracy, capture time and source, and judges whether
 * it is accurate enough for attendance.
 */
package com.dorrero.guard.core.location

data class GuardLocationSnapshot(
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Float?,
    val capturedAtMillis: Long,
    val source: LocationSource = LocationSource.Unknown,
) {
    /**
     * False when accuracy is null; 100 m passes, 100.5 m fails.
     */
    val hasUsableAccuracy: Boolean
        get() = accuracyMeters != null && accuracyMeters <= REQUIRED_ATTENDANCE_ACCURACY_METERS

    companion object {
        const val REQUIRED_ATTENDANCE_ACCURACY_METERS = 100f
    }
}
