/*
 * Records one patrol run for a route code; all four times default to null when omitted.
 */
package com.dorrero.guard.core.patrol.model

data class PatrolRun(
    val runNumber: String,
    val routeCode: String,
    val runStatus: String,
    val completionPercentage: Int,
    val scheduledStartTime: String? = null,
    val scheduledEndTime: String? = null,
    val startTime: String? = null,
    val endTime: String? = null
)
