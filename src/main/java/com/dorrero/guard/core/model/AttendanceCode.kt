/*
 * Wraps an attendance code, throwing IllegalArgumentException on construction if its format is
 * invalid.
 */
package com.dorrero.guard.core.model

@JvmInline
value class AttendanceCode(val value: String) {
    init {
        require(value.isValidPublicIdentifier()) { "Invalid attendance_code format." }
    }
}
