/*
 * Four optional report text sections, each null by default so any subset can be set.
 */
package com.dorrero.guard.core.dar.model

data class DarReportContent(
    val summary: String? = null,
    val observations: String? = null,
    val issues: String? = null,
    val additionalNotes: String? = null
)
