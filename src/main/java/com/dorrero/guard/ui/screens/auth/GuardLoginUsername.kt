/*
 * Trims and uppercases an entered ID, strips one leading EMP- to get the editable suffix, and
 * re-prefixes a non-blank suffix to form the login name.
 */
package com.dorrero.guard.ui.screens.auth

import java.util.Locale

object GuardLoginUsername {
    const val FixedPrefix: String = "EMP-"

    fun toEditableSuffix(input: String): String {
        return input.trim().uppercase(Locale.US).removePrefix(FixedPrefix)
    }

    fun toCanonicalUsername(input: String): String {
        val suffix = toEditableSuffix(input)
        return if (suffix.isBlank()) "" else FixedPrefix + suffix
    }
}
