/*
 * Drives ShiftTimingUiState.from with fixed clock times on one day and compares progress and
 * labels, covering shifts that cross midnight and times that do not parse. Then checks
 * WordTitleCase on a name split at spaces.
 */
package com.dorrero.guard.rules

import com.dorrero.guard.ui.screens.home.ShiftTimingUiState
import com.dorrero.guard.ui.screens.profile.WordTitleCase
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** ShiftTimingUiState (Home's shift card, day and overnight shifts) and WordTitleCase (Profile's name). */
class DisplayRulesTest {
    private val day = LocalDateTime.of(2024, 3, 10, 0, 0)

    /**
     * Returns progress and both labels; the !! makes an unparsable time fail the test.
     */
    private fun timing(start: String, end: String, hour: Int, minute: Int = 0) =
        ShiftTimingUiState.from(start, end, day.withHour(hour).withMinute(minute))!!.let {
            listOf(it.progress, it.elapsedLabel, it.remainingLabel)
        }

    @Test
    fun dayShiftBeforeDuringAndAfter() {
        val during = ShiftTimingUiState.from("06:00", "18:00:00", day.withHour(12).withMinute(45))
        // At 12:45, 405 of the 720 shift minutes have passed and 315 (5h 15m) remain; "18:00:00"
        // with seconds is also accepted.
        assertEquals(ShiftTimingUiState("6:00 AM", "6:00 PM", 405f / 720f, "Active for 6h 45m", "5h 15m remaining"), during)
        assertEquals(listOf(0f, "Shift starts soon", "12h 0m remaining"), timing("06:00", "18:00", 5))
        // After the end, progress stops at 1 and the remaining label becomes "Shift complete".
        assertEquals(listOf(1f, "Active for 12h 0m", "Shift complete"), timing("06:00", "18:00", 19))
        assertEquals(listOf(45f / 720f, "Active for 45m", "11h 15m remaining"), timing("06:00", "18:00", 6, 45))
    }

    @Test
    fun overnightShiftEndsTheNextDay() {
        // A 22:00 to 06:00 shift lasts 480 minutes; at 02:00, 240 have passed, giving 0.5.
        assertEquals(listOf(0.5f, "Active for 4h 0m", "4h 0m remaining"), timing("22:00", "06:00", 2))
        assertEquals(listOf(90f / 480f, "Active for 1h 30m", "6h 30m remaining"), timing("22:00", "06:00", 23, 30))
        assertEquals(listOf(1f, "Active for 8h 0m", "Shift complete"), timing("22:00", "06:00", 7))
        // Equal times count as a 24-hour shift.
        assertEquals(listOf(0.5f, "Active for 12h 0m", "12h 0m remaining"), timing("08:00", "08:00", 20))
    }

    @Test
    fun unparsableTimesGiveNoTiming() {
        // "6am" and an empty end time both give null rather than a timing.
        assertNull(ShiftTimingUiState.from("6am", "18:00", day))
        assertNull(ShiftTimingUiState.from("06:00", "", day))
    }

    @Test
    fun namesAreTitleCasedWordByWord() {
        // Only each word's first character changes: "mcOkafor" keeps its capital O, ß becomes the
        // two letters "Ss", and the empty word between the two spaces survives the join.
        assertEquals("Adaeze McOkafor  Ssola", "adaeze mcOkafor  ßola".split(" ").joinToString(" ", transform = WordTitleCase))
    }
}
