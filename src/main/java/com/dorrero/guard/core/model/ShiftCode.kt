/*
 * Wraps a shift code, throwing IllegalArgumentException on construction if its format is invalid.
 */
package com.dorrero.guard.core.model

@JvmInline
value class ShiftCode(val value: String) {
    init {
        require(value.isValidPublicIdentifier()) { "Invalid shift_code format." }
    }
}
