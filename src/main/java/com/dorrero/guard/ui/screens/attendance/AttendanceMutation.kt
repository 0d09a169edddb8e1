/*
 * Names the two attendance actions: checking in and checking out.
 */
package com.dorrero.guard.ui.screens.attendance

internal enum class AttendanceMutation {
    CheckIn,
    CheckOut
}
