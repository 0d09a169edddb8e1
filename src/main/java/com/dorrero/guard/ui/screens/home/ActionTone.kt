package com.dorrero.guard.ui.screens.home

/**
 * Private, so these four tones are usable only inside this file.
 */
private enum class ActionTone {
    Gold,
    Neutral,
    Blue,
    Danger
}
