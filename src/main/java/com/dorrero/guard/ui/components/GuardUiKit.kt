/*
 * Provides shared Compose building blocks for the guard app's screens: spacing and radius
 * constants, a bordered full-width card, a variant with a gold strip on its leading edge, and a
 * pill-shaped status chip. GuardAccentCard wraps GuardCard, so both share the same shape, border
 * and surface colour. Status text goes through statusToneFor to pick a GuardStatusTone, which
 * GuardStatusChip turns into a theme colour. These functions keep no state of their own;
 * everything comes from their parameters and MaterialTheme.
 */
package com.dorrero.guard.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorrero.guard.ui.theme.DorreRoError
import com.dorrero.guard.ui.theme.DorreRoGold
import com.dorrero.guard.ui.theme.DorreRoNavy
import com.dorrero.guard.ui.theme.DorreRoSuccess
import com.dorrero.guard.ui.theme.DorreRoWarning
import java.util.Locale

val GuardScreenPadding = 20.dp
val GuardSectionGap = 18.dp
val GuardCardGap = 12.dp
/**
 * Used both for the card shape and for the accent strip's leading corners, so the strip's rounding
 * matches the card's.
 */
val GuardCardRadius = 16.dp
val GuardHeroRadius = 24.dp

@Composable
fun GuardCard(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The caller's modifier comes first and fillMaxWidth is appended after it, so the card
    // stretches to whatever width the caller's modifier leaves.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(GuardCardRadius),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 1.dp,
        ),
        content = { content() },
    )
}

@Composable
fun GuardAccentCard(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Delegates to GuardCard so the border, elevation and radius stay identical to the plain card.
    GuardCard(modifier = modifier) {
        // Top alignment pins the strip and the content to the card's top edge rather than centring
        // them vertically.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Gold accent strip along the leading edge
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(topStart = GuardCardRadius, bottomStart = GuardCardRadius))
                    .background(DorreRoGold)
                    .padding(horizontal = 2.dp),
            )
            // Weight 1f gives the content all the width the strip does not use, so the strip never
            // overlaps it.
            Box(modifier = Modifier.weight(1f)) {
                content()
            }
        }
    }
}

@Composable
fun GuardStatusChip(
    label: String,
    tone: GuardStatusTone = GuardStatusTone.Neutral,
    modifier: Modifier = Modifier,
) {
    // The when has no else branch, so it must name every GuardStatusTone value; adding a tone
    // without adding a colour here will not compile.
    val color = when (tone) {
        GuardStatusTone.Success -> DorreRoSuccess
        GuardStatusTone.Warning -> DorreRoWarning
        GuardStatusTone.Danger -> DorreRoError
        GuardStatusTone.Active -> DorreRoGold
        GuardStatusTone.Neutral -> DorreRoNavy
    }
    // A 999.dp radius is larger than half of any chip height, so the corners clamp into a pill.
    // The fill is the text colour at 12% alpha, which keeps the label readable on its own tint.
    Text(
        text = label,
        modifier = modifier
            .clip(RoundedCornerShape(999.dp))
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = color,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelMedium,
    )
}

// Maps a status text (case-insensitive, trimmed) to a chip tone; unknown values are neutral.
fun statusToneFor(value: String?): GuardStatusTone =
    when (value?.trim()?.lowercase(Locale.ROOT)) {
        "location disabled" -> GuardStatusTone.Danger
        "location ready" -> GuardStatusTone.Success
        "offline" -> GuardStatusTone.Danger
        "active" -> GuardStatusTone.Success
        "completed" -> GuardStatusTone.Active
        "accuracy too low" -> GuardStatusTone.Danger
        "online" -> GuardStatusTone.Success
        "location unavailable" -> GuardStatusTone.Warning
        "pending" -> GuardStatusTone.Warning
        "checked_in" -> GuardStatusTone.Success
        "present" -> GuardStatusTone.Success
        "scheduled" -> GuardStatusTone.Warning
        "disabled" -> GuardStatusTone.Danger
        "permission required" -> GuardStatusTone.Warning
        "checked_out" -> GuardStatusTone.Active
        "exception" -> GuardStatusTone.Danger
        "on_break" -> GuardStatusTone.Warning
        else -> GuardStatusTone.Neutral
    }
