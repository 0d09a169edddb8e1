/*
 * Draws three brand marks from drawable resources as Compose images, each given a fixed dp size
 * after the caller's modifier. Because a size set earlier in the chain takes precedence, a caller
 * who passes its own size overrides these defaults.
 */
package com.dorrero.guard.ui.brand

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dorrero.guard.R
import com.dorrero.guard.ui.theme.DorreRoGold

@Composable
fun BravoOsBadge(
    modifier: Modifier = Modifier,
    contentDescription: String = "BravoOs",
) {
    // Crop scales the art to cover the whole 68dp square, so non-square art loses its edges, and
    // the clip then rounds the corners by 20dp.
    Image(
        painter = painterResource(id = R.drawable.bravoos_badge_logo),
        contentDescription = contentDescription,
        modifier = modifier
            .size(68.dp)
            .clip(RoundedCornerShape(20.dp)),
        contentScale = ContentScale.Crop,
    )
}

@Composable
fun BravoOsHorizontalLogo(
    modifier: Modifier = Modifier,
    contentDescription: String = "BravoOs",
) {
    // Fit keeps the whole logo inside the 220 by 86dp box and leaves empty space where the art's
    // aspect ratio differs.
    Image(
        painter = painterResource(id = R.drawable.bravoos_horizontal_logo),
        contentDescription = contentDescription,
        modifier = modifier
            .width(220.dp)
            .height(86.dp),
        contentScale = ContentScale.Fit,
    )
}

@Composable
fun GuardAppLogoMark(
    modifier: Modifier = Modifier,
    contentDescription: String = "BravoOs Guard",
) {
    // The Surface fills a 40dp circle with DorreRoGold, and the centred 30dp icon leaves a gold
    // ring of (40 - 30) / 2 = 5dp on every side.
    androidx.compose.material3.Surface(
        modifier = modifier.size(40.dp),
        shape = CircleShape,
        color = DorreRoGold,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Image(
                painter = painterResource(id = R.drawable.official_guard_app_icon),
                contentDescription = contentDescription,
                modifier = Modifier.size(30.dp),
                contentScale = ContentScale.Fit,
            )
        }
    }
}
