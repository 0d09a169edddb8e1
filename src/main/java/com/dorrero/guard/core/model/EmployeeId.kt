/*
 * Wraps an employee id, throwing IllegalArgumentException on construction if its format is
 * invalid.
 */
package com.dorrero.guard.core.model

@JvmInline
value class EmployeeId(val value: String) {
    init {
        require(value.isValidPublicIdentifier()) { "Invalid employee_id format." }
    }
}
