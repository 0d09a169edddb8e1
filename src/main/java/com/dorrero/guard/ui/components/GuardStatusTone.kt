/*
 * Lists five status tones, from Active through Neutral, for UI components.
 */
package com.dorrero.guard.ui.components

enum class GuardStatusTone {
    Active,
    Success,
    Warning,
    Danger,
    Neutral,
}
