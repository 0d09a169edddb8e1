/*
 * Value object pairing an attendance status string with an attendance code that may be null.
 */
package com.dorrero.guard.core.auth.model

import com.dorrero.guard.core.model.AttendanceCode

data class GuardAttendanceContext(
    val attendanceStatus: String,
    val attendanceCode: AttendanceCode?
)
