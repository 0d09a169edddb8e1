package com.dorrero.guard.ui.screens.home

/**
 * The four tones a home quick action can take.
 */
internal enum class ActionTone {
    Gold,
    Neutral,
    Blue,
    Danger
}
