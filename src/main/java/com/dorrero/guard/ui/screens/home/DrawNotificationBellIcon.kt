/*
 * Draws a notification bell outline in the text colour, scaled by fractions of the draw scope
 * size. A stroked path forms the bell body, and three round-capped lines then add the rim, the
 * clapper bar and the top stem.
 */
package com.dorrero.guard.ui.screens.home

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

internal fun DrawScope.drawNotificationBellIcon() {
    val stroke = Stroke(width = 2.4f, cap = StrokeCap.Round)
    // Open path that climbs the left side, runs over two cubic curves meeting at the top centre
    // (50%, 14%), and comes down the right side, flaring out to the rim at 62% height.
    val bell = Path().apply {
        moveTo(size.width * 0.26f, size.height * 0.62f)
        lineTo(size.width * 0.32f, size.height * 0.56f)
        lineTo(size.width * 0.32f, size.height * 0.38f)
        cubicTo(size.width * 0.32f, size.height * 0.23f, size.width * 0.42f, size.height * 0.14f, size.width * 0.50f, size.height * 0.14f)
        cubicTo(size.width * 0.58f, size.height * 0.14f, size.width * 0.68f, size.height * 0.23f, size.width * 0.68f, size.height * 0.38f)
        lineTo(size.width * 0.68f, size.height * 0.56f)
        lineTo(size.width * 0.74f, size.height * 0.62f)
    }
    drawPath(bell, StitchText, style = stroke)
    drawLine(StitchText, Offset(size.width * 0.24f, size.height * 0.62f), Offset(size.width * 0.76f, size.height * 0.62f), strokeWidth = 2.4f, cap = StrokeCap.Round)
    drawLine(StitchText, Offset(size.width * 0.44f, size.height * 0.76f), Offset(size.width * 0.56f, size.height * 0.76f), strokeWidth = 2.4f, cap = StrokeCap.Round)
    // The stem rises from the top of the dome at 14% of the height up to 6%.
    drawLine(StitchText, Offset(size.width * 0.50f, size.height * 0.14f), Offset(size.width * 0.50f, size.height * 0.06f), strokeWidth = 2.4f, cap = StrokeCap.Round)
}
