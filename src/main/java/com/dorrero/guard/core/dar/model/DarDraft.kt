/*
 * Holds four non-null text fields of a report being edited.
 */
package com.dorrero.guard.core.dar.model

data class DarDraft(
    val summary: String,
    val observations: String,
    val issues: String,
    val notes: String
)
