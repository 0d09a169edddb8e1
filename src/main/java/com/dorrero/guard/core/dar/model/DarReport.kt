/*
 * One report's number, date and status; submittedAt and notes are nullable, and content defaults
 * to all-null sections.
 */
package com.dorrero.guard.core.dar.model

data class DarReport(
    val darNumber: String,
    val reportDate: String,
    val reportStatus: String,
    val submittedAt: String?,
    val notes: String?,
    val content: DarReportContent = DarReportContent()
)
