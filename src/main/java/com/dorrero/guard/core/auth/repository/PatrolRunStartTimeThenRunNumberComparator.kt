/*
 * Adds a run-number tiebreak after any supplied patrol run comparator, such as the start-time one.
 */
package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.patrol.dto.PatrolRunDto
import kotlin.comparisons.compareValues

class PatrolRunStartTimeThenRunNumberComparator(
    private val previousComparator: Comparator<PatrolRunDto>
) : Comparator<PatrolRunDto> {
    /**
     * Run number breaks ties only when previousComparator returns 0.
     */
    override fun compare(a: PatrolRunDto, b: PatrolRunDto): Int {
        val previousCompare = previousComparator.compare(a, b)
        if (previousCompare != 0) return previousCompare
        // If runNumber is nullable, compareValues puts a null run number before any non-null one.
        return compareValues(a.runNumber, b.runNumber)
    }
}
