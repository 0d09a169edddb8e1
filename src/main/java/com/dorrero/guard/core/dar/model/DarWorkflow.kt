/*
 * Pairs an optional current report, possibly null, with a list of recent reports.
 */
package com.dorrero.guard.core.dar.model

data class DarWorkflow(
    val currentReport: DarReport?,
    val recentReports: List<DarReport>
)
