package com.dorrero.guard

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction

/** Scrolls to the control showing exactly [text] and taps it. */
internal fun GuardComposeRule.tap(text: String) {
    onNodeWithText(text).performScrollTo().performClick()
}

/** Taps the control showing exactly [text] through its click action, where it is, without scrolling. */
internal fun GuardComposeRule.tapInPlace(text: String) {
    onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
}

/** Signs the seeded day guard in and opens Attendance from Home, waiting for the device's fix. */
internal fun GuardComposeRule.openAttendance() {
    signIn("EMP-100234", "Guard#2024")
    waitForText("Quick actions")
    tap("Attendance")
    waitForText("Location ready")
}

/** Checks in from the Attendance screen and waits for the success message. */
internal fun GuardComposeRule.checkIn() {
    tap("Check in")
    waitForText("Checked in.")
}
