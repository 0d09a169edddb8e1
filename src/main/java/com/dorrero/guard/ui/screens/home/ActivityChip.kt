/*
 * Renders one line of bold label-sized text for a chip. It uses the success colour when enabled
 * and the muted colour otherwise, and since it has no click handling, the flag only changes the
 * colour.
 */
package com.dorrero.guard.ui.screens.home

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorrero.guard.ui.theme.DorreRoSuccess

@Composable
internal fun ActivityChip(
    chip: String,
    enabled: Boolean
) {
    Text(
        text = chip,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        style = MaterialTheme.typography.labelLarge,
        color = if (enabled) DorreRoSuccess else StitchMuted,
        fontWeight = FontWeight.Bold,
        maxLines = 1
    )
}
