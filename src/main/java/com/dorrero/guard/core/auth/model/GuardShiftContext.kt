/*
 * Value object holding a shift code with its start and end times kept as plain strings.
 */
package com.dorrero.guard.core.auth.model

import com.dorrero.guard.core.model.ShiftCode

data class GuardShiftContext(
    val shiftCode: ShiftCode,
    val startTime: String,
    val endTime: String
)
