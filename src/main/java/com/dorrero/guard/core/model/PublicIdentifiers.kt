/*
 * Shared format check: 2 to 64 uppercase letters, digits, underscores or hyphens, starting
 * alphanumeric.
 */
package com.dorrero.guard.core.model

private val publicIdentifierPattern = Regex("^[A-Z0-9][A-Z0-9_-]{1,63}$")

internal fun String.isValidPublicIdentifier(): Boolean = trim().matches(publicIdentifierPattern)
