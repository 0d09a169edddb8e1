/*
 * Immutable login form values, the submitting flag and the error message for each field.
 */
package com.dorrero.guard.ui.screens.auth

data class LoginFormState(
    val employeeId: String = "",
    val password: String = "",
    val isSubmitting: Boolean = false,
    val employeeIdError: String? = null,
    val passwordError: String? = null,
    val formError: String? = null
) {
    /**
     * Checks the suffix, so an ID of only "emp-" counts as empty and blocks submit.
     */
    val canSubmit: Boolean
        get() = !isSubmitting && GuardLoginUsername.toEditableSuffix(employeeId).isNotBlank() && password.isNotBlank()
}
