/*
 * Draws a small pill-shaped status chip holding a dot and the label in upper case, with both
 * styled by the locked flag. When locked, the dot and text use VoltGreenDim and the dot stays
 * fully opaque. Otherwise the dot's opacity pulses over an infinite transition and the text uses
 * OnSurfaceVariant.
 */
package com.garvito.ui.component

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.wear.compose.material3.Text
import com.garvito.ui.theme.OnSurfaceVariant
import com.garvito.ui.theme.GarvitoType
import com.garvito.ui.theme.SurfaceContainerHighest
import com.garvito.ui.theme.VoltGreenDim

@Composable
fun StatusIndicator(
    label: String,
    locked: Boolean,
    modifier: Modifier = Modifier,
) {
    val dotColor = if (locked) VoltGreenDim else SurfaceContainerHighest
    // The transition keeps running whether or not the chip is locked; locking only stops the dot
    // from reading its value.
    val transition = rememberInfiniteTransition(label = "status_pulse")
    // Opacity rises from 0.3 to 1 over 700 ms and then plays in reverse, so one full pulse takes
    // 1400 ms.
    val pulseAlpha by transition.animateFloat(
        initialValue = 0.3f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(700),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "pulse_alpha",
    )

    Row(
        modifier = modifier
            .background(
                color = SurfaceContainerHighest.copy(alpha = 0.7f),
                shape = RoundedCornerShape(50),
            )
            .padding(horizontal = 6.dp, vertical = 3.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(6.dp)
                .alpha(if (locked) 1f else pulseAlpha)
                .background(color = dotColor, shape = CircleShape),
        )

        Spacer(modifier = Modifier.width(4.dp))

        Text(
            text = label.uppercase(),
            color = if (locked) VoltGreenDim else OnSurfaceVariant,
            style = GarvitoType.labelSm,
        )
    }
}
