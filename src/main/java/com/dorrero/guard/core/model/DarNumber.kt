/*
 * Wraps a DAR number, throwing IllegalArgumentException on construction if its format is invalid.
 */
package com.dorrero.guard.core.model

@JvmInline
value class DarNumber(val value: String) {
    init {
        require(value.isValidPublicIdentifier()) { "Invalid dar_number format." }
    }
}
