/*
 * Lists six location states; LocationUiState gives each a label and message.
 */
package com.dorrero.guard.ui.screens.attendance

internal enum class LocationReadiness {
    PermissionPermanentlyDenied,
    PermissionRequired,
    LocationDisabled,
    LocationUnavailable,
    LocationReady,
    AccuracyTooLow
}
