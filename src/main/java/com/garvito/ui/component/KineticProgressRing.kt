package com.garvito.ui.component

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.garvito.ui.theme.SurfaceContainerHigh

/**
 * A ring filled clockwise from 12 o'clock to [progress] (0..1, clamped) in [color], over a dim
 * full-circle track.
 */
@Composable
fun KineticProgressRing(
    progress: Float,
    modifier: Modifier = Modifier,
    color: Color,
) {
    Canvas(modifier = modifier) {
        val stroke = Stroke(width = 6.dp.toPx(), cap = StrokeCap.Round)
        drawArc(SurfaceContainerHigh, 0f, 360f, useCenter = false, style = stroke)
        drawArc(color, -90f, 360f * progress.coerceIn(0f, 1f), useCenter = false, style = stroke)
    }
}
