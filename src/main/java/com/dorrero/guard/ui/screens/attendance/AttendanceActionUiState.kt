/*
 * Holds submit progress and an optional success or error message. All defaults mean idle.
 */
package com.dorrero.guard.ui.screens.attendance

internal data class AttendanceActionUiState(
    val isSubmitting: Boolean = false,
    val successMessage: String? = null,
    val errorMessage: String? = null
)
