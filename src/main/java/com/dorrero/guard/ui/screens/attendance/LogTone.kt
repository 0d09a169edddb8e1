/*
 * Lists three log tones: Gold, Neutral and Danger.
 */
package com.dorrero.guard.ui.screens.attendance

internal enum class LogTone {
    Gold,
    Neutral,
    Danger
}
