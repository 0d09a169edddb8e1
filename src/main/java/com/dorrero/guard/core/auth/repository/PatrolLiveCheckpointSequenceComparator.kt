/*
 * Orders live patrol checkpoints by ascending sequence number.
 */
package com.dorrero.guard.core.auth.repository

import com.dorrero.guard.core.patrol.dto.PatrolLiveCheckpointDto
import kotlin.comparisons.compareValues

class PatrolLiveCheckpointSequenceComparator : Comparator<PatrolLiveCheckpointDto> {
    /**
     * A null sequence number counts as 0, so it ties with an explicit 0.
     */
    override fun compare(a: PatrolLiveCheckpointDto, b: PatrolLiveCheckpointDto): Int = compareValues(a.sequenceNumber ?: 0, b.sequenceNumber ?: 0)
}
