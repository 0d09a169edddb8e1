/*
 * Orders patrol runs by scheduled start time, or by actual start time when none is scheduled.
 */
package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.patrol.dto.PatrolRunDto
import kotlin.comparisons.compareValues

class PatrolRunStartTimeComparator : Comparator<PatrolRunDto> {
    /**
     * A run with neither time gets an empty key and sorts first.
     */
    override fun compare(a: PatrolRunDto, b: PatrolRunDto): Int = compareValues(
        a.scheduledStartTime ?: a.startTime ?: "",
        b.scheduledStartTime ?: b.startTime ?: ""
    )
}
