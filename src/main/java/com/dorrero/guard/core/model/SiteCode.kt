/*
 * Wraps a site code, throwing IllegalArgumentException on construction if its format is invalid.
 */
package com.dorrero.guard.core.model

@JvmInline
value class SiteCode(val value: String) {
    init {
        require(value.isValidPublicIdentifier()) { "Invalid site_code format." }
    }
}
