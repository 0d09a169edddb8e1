/*
 * Checks a login form's ID and password, returning a copy whose error fields hold the first
 * failing rule for each, or null when it passes.
 */
package com.dorrero.guard.ui.screens.auth

object LoginValidator {
    fun validate(state: LoginFormState): LoginFormState {
        val normalizedEmployeeId = GuardLoginUsername.toEditableSuffix(state.employeeId)
        val employeeIdError = when {
            normalizedEmployeeId.isBlank() -> "Employee ID is required."
            // Length counts only the suffix, so "EMP-12345" has five characters and fails.
            normalizedEmployeeId.length < 6 -> "Enter a valid Employee ID."
            else -> null
        }
        val passwordError = when {
            state.password.isBlank() -> "Password is required."
            // Once the password is not blank, its length counts every character, including spaces.
            state.password.length < 8 -> "Password must be at least 8 characters."
            else -> null
        }
        // Stores the suffix back as employeeId and clears any earlier form error.
        return state.copy(
            employeeId = normalizedEmployeeId,
            employeeIdError = employeeIdError,
            passwordError = passwordError,
            formError = null
        )
    }
}
