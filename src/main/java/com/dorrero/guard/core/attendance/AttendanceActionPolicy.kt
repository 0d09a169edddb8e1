package com.dorrero.guard.core.attendance

/**
 * Says whether check-in and check-out are allowed, with a message that is set even when an action
 * is enabled.
 */
data class AttendanceActionPolicy(val canCheckIn: Boolean, val canCheckOut: Boolean, val disabledReason: String)
