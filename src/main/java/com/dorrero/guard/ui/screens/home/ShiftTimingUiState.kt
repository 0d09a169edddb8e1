/*
 * Turns a shift's start and end clock strings plus the current time into display values for a
 * progress card. The companion factory parses both times, returning null if either fails, and
 * anchors them to concrete date-times around now. It then derives elapsed and remaining minutes, a
 * progress fraction from 0 to 1, and the text labels.
 */
package com.dorrero.guard.ui.screens.home

import java.time.Duration
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

internal data class ShiftTimingUiState(
    val startDisplay: String,
    val endDisplay: String,
    val progress: Float,
    val elapsedLabel: String,
    val remainingLabel: String
) {
    companion object {
        fun from(startTime: String, endTime: String, now: LocalDateTime): ShiftTimingUiState? {
            val startTime24 = startTime.toLocalShiftTime() ?: return null
            val endTime24 = endTime.toLocalShiftTime() ?: return null
            val today = now.toLocalDate()
            val rawStart = today.atTime(startTime24)
            val rawEnd = today.atTime(endTime24)
            val start: LocalDateTime
            val end: LocalDateTime
            // Equal start and end times fall to the overnight branch, which gives a 24-hour shift.
            if (endTime24.isAfter(startTime24)) {
                start = rawStart
                end = rawEnd
            } else {
                // Overnight shift: the end falls on the following day
                var overnightStart = rawStart
                var overnightEnd = rawEnd.plusDays(1)
                // If now is before today's start, it lies in the shift that began yesterday, so
                // both ends move back a day. For example, 22:00–06:00 at 02:00 gives yesterday
                // 22:00 to today 06:00, with 240 of 480 minutes elapsed and progress 0.5.
                if (now.isBefore(overnightStart)) {
                    overnightStart = overnightStart.minusDays(1)
                    overnightEnd = overnightEnd.minusDays(1)
                }
                start = overnightStart
                end = overnightEnd
            }

            // The total is at least one minute, so the progress division never divides by zero.
            val totalMinutes = Duration.between(start, end).toMinutes().coerceAtLeast(1)
            val elapsedMinutes = when {
                now.isBefore(start) -> 0L
                // Before the start, progress is 0; after the end it is clamped to 1, and the
                // remaining label reads "Shift complete".
                now.isAfter(end) -> totalMinutes
                else -> Duration.between(start, now).toMinutes().coerceAtLeast(0)
            }
            val remainingMinutes = (totalMinutes - elapsedMinutes).coerceAtLeast(0)

            return ShiftTimingUiState(
                startDisplay = startTime24.format(shiftDisplayFormatter),
                endDisplay = endTime24.format(shiftDisplayFormatter),
                progress = elapsedMinutes.toFloat() / totalMinutes.toFloat(),
                elapsedLabel = if (elapsedMinutes == 0L && now.isBefore(start)) "Shift starts soon" else "Active for ${elapsedMinutes.toDurationLabel()}",
                remainingLabel = if (remainingMinutes == 0L) "Shift complete" else "${remainingMinutes.toDurationLabel()} remaining"
            )
        }
    }
}

private val shiftDisplayFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("h:mm a", Locale.US)

// Accepts "HH:mm" and "HH:mm:ss"; anything else gives null.
private fun String.toLocalShiftTime(): LocalTime? = runCatching { LocalTime.parse(trim()) }.getOrNull()

// Minutes as "45m" or "2h 5m".
private fun Long.toDurationLabel(): String = if (this >= 60) "${this / 60}h ${this % 60}m" else "${this}m"
