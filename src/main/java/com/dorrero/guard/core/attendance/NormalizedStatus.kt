/*
 * Trims and lowercases a status so comparisons ignore case and padding, and null stays null.
 */
package com.dorrero.guard.core.attendance

internal fun String?.normalizedStatus(): String? = this?.trim()?.lowercase()
