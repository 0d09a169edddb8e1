package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.patrol.dto.PatrolRunDto
import kotlin.comparisons.compareValues

@Suppress("UNCHECKED_CAST")
class PatrolRunStartTimeComparator<T> : Comparator<T> {
    /**
     * Compares text, not times: scheduledStartTime, else startTime; runs with neither sort first.
     */
    override fun compare(a: T, b: T): Int = compareValues(
        (a as PatrolRunDto).scheduledStartTime ?: a.startTime ?: "",
        (b as PatrolRunDto).scheduledStartTime ?: b.startTime ?: ""
    )
}
