/*
 * Draws a clipboard outline in the muted colour: a stroked rounded rectangle with two horizontal
 * lines inside it. Every position is a fraction of the draw scope size, so the icon scales with
 * its canvas.
 */
package com.dorrero.guard.ui.screens.home

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

internal fun DrawScope.drawClipboardIcon() {
    val stroke = Stroke(width = 2.6f, cap = StrokeCap.Round)
    drawRoundRect(
        color = StitchMuted,
        topLeft = Offset(size.width * 0.22f, size.height * 0.18f),
        size = Size(size.width * 0.56f, size.height * 0.68f),
        cornerRadius = CornerRadius(4f, 4f),
        style = stroke
    )
    // Two rule lines cross the board from 36% to 64% of the width, at 36% and 52% of the height.
    drawLine(StitchMuted, Offset(size.width * 0.36f, size.height * 0.36f), Offset(size.width * 0.64f, size.height * 0.36f), strokeWidth = 2.4f)
    drawLine(StitchMuted, Offset(size.width * 0.36f, size.height * 0.52f), Offset(size.width * 0.64f, size.height * 0.52f), strokeWidth = 2.4f)
}
