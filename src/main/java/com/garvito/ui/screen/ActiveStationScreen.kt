/*
 * Shows a watch screen for a workout station, reading the view model's workout state and redrawing
 * each time that state changes. A black backdrop holds, in drawing order, a faint radial glow, a
 * heart-rate progress ring and a centered column. The column shows the station number, elapsed
 * time, current heart rate and two buttons. The buttons only call the supplied callbacks, and the
 * screen changes no state itself. formatTime turns the elapsed milliseconds into
 * minutes-and-seconds text.
 */
package com.garvito.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material3.Text
import com.garvito.ui.component.KineticProgressRing
import com.garvito.ui.theme.GarvitoType
import com.garvito.ui.theme.AbsoluteBlack
import com.garvito.ui.theme.MetricBlue
import com.garvito.ui.theme.OnSurface
import com.garvito.ui.theme.OnSurfaceVariant
import com.garvito.ui.theme.SurfaceContainerHigh
import com.garvito.ui.theme.SurfaceContainerHighest
import com.garvito.ui.theme.VoltGreenFixed
import com.garvito.ui.theme.watchHorizontalPadding
import com.garvito.ui.theme.watchTopPadding
import com.garvito.ui.viewmodel.WorkoutViewModel

@Composable
fun ActiveStationScreen(
    viewModel: WorkoutViewModel,
    onBackToRun: () -> Unit,
    onStop: () -> Unit,
) {
    // collectAsState subscribes to the workoutState flow, so each new value recomposes the screen
    // and every field read below shows the latest state.
    val state by viewModel.workoutState.collectAsState()

    // Box stacks its children in the order written, so the glow sits at the bottom, the ring above
    // it, and the text column on top.
    Box(modifier = Modifier.fillMaxSize().background(AbsoluteBlack)) {
        // Radial glow
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            Color(0xFF4400AA).copy(alpha = 0.1f),
                            Color.Transparent,
                        )
                    )
                )
        )

        // Kinetic heart-rate arc ring
        val hrProgress = (state.currentHeartRate / 200f).coerceIn(0f, 1f)
        // The ring's fill is the heart rate divided by 200, clamped to 0..1. For example, 150 bpm
        // gives 0.75, 230 bpm caps at 1, and a reading of 0 leaves the ring empty.
        KineticProgressRing(
            progress = hrProgress,
            modifier = Modifier.fillMaxSize().padding(4.dp),
            color = MetricBlue,
        )

        // Both paddings come from theme helpers and are read here so the column's content keeps
        // clear of the edge of the watch face.
        val hPad = watchHorizontalPadding()
        val vTop = watchTopPadding()

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = hPad),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The spacer, rather than column padding, pushes the first item down by the top inset
            // while the column still fills the whole screen.
            Spacer(Modifier.height(vTop))

            // Station badge
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .background(SurfaceContainerHigh)
                    .padding(horizontal = 10.dp, vertical = 3.dp),
            ) {
                // segmentIndex is shown exactly as stored, with no offset added to it.
                Text(
                    text = "● STATION ${state.segmentIndex}",
                    color = MetricBlue,
                    style = GarvitoType.labelSm,
                )
            }
            Spacer(Modifier.height(8.dp))

            // Elapsed timer
            Text(
                text = formatTime(state.elapsedMs),
                color = OnSurface,
                style = GarvitoType.displayHero,
            )
            Text(
                text = "ELAPSED",
                color = OnSurfaceVariant,
                style = GarvitoType.labelSm,
            )
            Spacer(Modifier.height(8.dp))

            // Heart rate
            Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(text = "♥", color = VoltGreenFixed, fontSize = 20.sp)
                // A heart rate of zero or below is shown as "--", so a missing reading never
                // appears as a real value of 0 BPM.
                Text(
                    text = if (state.currentHeartRate > 0) "${state.currentHeartRate}" else "--",
                    color = OnSurface,
                    style = GarvitoType.titleLg,
                )
                Text(text = "BPM", color = VoltGreenFixed, style = GarvitoType.labelSm)
            }

            Spacer(Modifier.height(12.dp))

            // Nav buttons
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.Top,
            ) {
                // Each button is a fixed 48dp square. Clickable comes after clip, so the touch
                // ripple follows the rounded corners.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(SurfaceContainerHighest)
                        .clickable { onBackToRun() },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = "▶ RUN", color = VoltGreenFixed, style = GarvitoType.labelSm)
                }
                // Stop only invokes onStop; ending the workout and leaving the screen are left to
                // the caller.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(SurfaceContainerHighest)
                        .clickable { onStop() },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = "■ STOP", color = OnSurfaceVariant, style = GarvitoType.labelSm)
                }
            }
        }
    }
}

/**
 * Integer division drops partial seconds, and minutes never roll over into hours. For example,
 * 3,725,000 ms gives s = 3725, m = 62, and "62:05".
 */
private fun formatTime(ms: Long): String {
    val s = ms / 1000
    val m = s / 60
    return "%02d:%02d".format(m, s % 60)
}
