/*
 * Pairs a short status label with a longer description for attendance text.
 */
package com.dorrero.guard.ui.screens.attendance

internal data class AttendanceStatusMessage(
    val label: String,
    val description: String
)
