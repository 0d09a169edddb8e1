package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.patrol.dto.RouteCheckpointDto
import kotlin.comparisons.compareValues

@Suppress("UNCHECKED_CAST")
class RouteCheckpointSequenceComparator<T> : Comparator<T> {
    /**
     * Elements must be RouteCheckpointDto; compareValues puts a null sequenceNumber before any
     * number.
     */
    override fun compare(a: T, b: T): Int = compareValues(
        (a as RouteCheckpointDto).sequenceNumber,
        (b as RouteCheckpointDto).sequenceNumber
    )
}
