package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.patrol.dto.PatrolRunDto
import kotlin.comparisons.compareValues

@Suppress("UNCHECKED_CAST")
class PatrolRunStartTimeThenRunNumberComparator<T>(
    private val previousComparator: Comparator<T>
) : Comparator<T> {
    /**
     * Run number breaks ties only when previousComparator returns 0; elements must be
     * PatrolRunDto.
     */
    override fun compare(a: T, b: T): Int {
        val previousCompare = previousComparator.compare(a, b)
        if (previousCompare != 0) return previousCompare
        return compareValues((a as PatrolRunDto).runNumber, (b as PatrolRunDto).runNumber)
    }
}
