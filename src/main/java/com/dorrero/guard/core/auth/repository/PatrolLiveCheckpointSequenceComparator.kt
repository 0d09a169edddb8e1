package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.patrol.dto.PatrolLiveCheckpointDto
import kotlin.comparisons.compareValues

@Suppress("UNCHECKED_CAST")
class PatrolLiveCheckpointSequenceComparator<T> : Comparator<T> {
    /**
     * A null sequence number counts as 0, so it ties with checkpoint 0.
     */
    override fun compare(a: T, b: T): Int = compareValues((a as PatrolLiveCheckpointDto).sequenceNumber ?: 0, (b as PatrolLiveCheckpointDto).sequenceNumber ?: 0)
}
