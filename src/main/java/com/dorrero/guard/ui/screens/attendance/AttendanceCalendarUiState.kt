/*
 * Holds a loading flag and an optional error message, both empty by default.
 */
package com.dorrero.guard.ui.screens.attendance

internal data class AttendanceCalendarUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)
