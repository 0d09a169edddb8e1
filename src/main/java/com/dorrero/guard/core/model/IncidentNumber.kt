/*
 * Wraps an incident number, throwing IllegalArgumentException on construction if its format is
 * invalid.
 */
package com.dorrero.guard.core.model

@JvmInline
value class IncidentNumber(val value: String) {
    init {
        require(value.isValidPublicIdentifier()) { "Invalid incident_number format." }
    }
}
