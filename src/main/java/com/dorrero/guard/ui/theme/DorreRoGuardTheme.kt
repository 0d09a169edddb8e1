/*
 * Defines the brand colours and wraps content in a light Material 3 theme that maps navy to
 * primary, gold to secondary with navy text on it, and the brand red to error. Every other scheme
 * role keeps the lightColorScheme default, and the success and warning colours are exported
 * without being placed in the scheme.
 */
package com.dorrero.guard.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val DorreRoGold = Color(0xFFFFCC16)
val DorreRoNavy = Color(0xFF14213D)
val DorreRoError = Color(0xFFBA1A1A)
val DorreRoSuccess = Color(0xFF087535)
val DorreRoWarning = Color(0xFFB26A00)

@Composable
fun DorreRoGuardTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = DorreRoNavy,
            secondary = DorreRoGold,
            onSecondary = DorreRoNavy,
            error = DorreRoError,
        ),
        content = content,
    )
}
