/*
 * Orders route checkpoints by sequence number with no default for a missing one, so compareValues
 * places any null first.
 */
package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.patrol.dto.RouteCheckpointDto
import kotlin.comparisons.compareValues

class RouteCheckpointSequenceComparator : Comparator<RouteCheckpointDto> {
    /**
     * Lowest sequenceNumber first.
     */
    override fun compare(a: RouteCheckpointDto, b: RouteCheckpointDto): Int = compareValues(
        a.sequenceNumber,
        b.sequenceNumber
    )
}
