package com.dorrero.guard.ui.screens.auth

object LoginValidator {
    fun validate(state: LoginFormState): LoginFormState {
        val normalizedEmail = GuardLoginUsername.toEditableSuffix(state.email)
        val emailError = when {
            normalizedEmail.isBlank() -> "Employee ID is required."
            // Length counts the suffix only: "EMP-12345" has five characters and fails.
            normalizedEmail.length < 6 -> "Enter a valid Employee ID."
            else -> null
        }
        val passwordError = when {
            state.password.isBlank() -> "Password is required."
            state.password.length < 8 -> "Password must be at least 8 characters."
            else -> null
        }
        // Stores the suffix back as email and clears any earlier form error.
        return state.copy(
            email = normalizedEmail,
            emailError = emailError,
            passwordError = passwordError,
            formError = null
        )
    }
}
