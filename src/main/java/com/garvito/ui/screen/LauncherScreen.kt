/*
 * Draws the watch's home screen from three state streams read from WorkoutViewModel. From the last
 * workout it works out a distance in kilometres, a duration string and a ring fill fraction. It
 * stacks a green radial tint, a progress ring and a scrolling column that holds the status row,
 * the last-session figures, a round start button and the live heart-rate readout. The caller
 * handles navigation: the start button invokes onStart and the gear chip invokes onOpenSettings.
 * The only state the screen keeps itself is the column's scroll position.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material3.Text
import com.garvito.ui.component.KineticProgressRing
import com.garvito.ui.component.StatusIndicator
import com.garvito.ui.theme.AbsoluteBlack
import com.garvito.ui.theme.MetricBlue
import com.garvito.ui.theme.OnMetricBlueContainer
import com.garvito.ui.theme.OnSurface
import com.garvito.ui.theme.OnSurfaceVariant
import com.garvito.ui.theme.OnVolt
import com.garvito.ui.theme.GarvitoType
import com.garvito.ui.theme.SurfaceContainerHighest
import com.garvito.ui.theme.VoltGreen
import com.garvito.ui.theme.VoltGreenFixed
import com.garvito.ui.theme.HeadlineFontFamily
import com.garvito.ui.theme.watchBottomPadding
import com.garvito.ui.theme.watchHorizontalPadding
import com.garvito.ui.theme.watchTopPadding
import com.garvito.ui.viewmodel.WorkoutViewModel

/**
 * Launcher / home screen.
 *
 *  ┌──────────────────────────────────┐
 *  │  ● GPS                    ● HR   │
 *  │  LAST SESSION                    │
 *  │  12.44 KM      --:-- TIME        │
 *  │            ┌──────────┐          │
 *  │            │   ▶      │          │
 *  │            │  START   │          │
 *  │            └──────────┘          │
 *  │            ♥  --    ⚡ --        │
 *  │              BPM   KCAL          │
 *  └──────────────────────────────────┘
 *
 * The START affordance is a fully-circular volt button with an italic
 * headline glyph inside.
 */
@Composable
fun LauncherScreen(
    viewModel: WorkoutViewModel,
    onStart: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    // Each collectAsState read subscribes this composable, so a new value from any of the three
    // streams recomposes the whole screen and recomputes the derived values below.
    val workoutState by viewModel.workoutState.collectAsState()
    val lastWorkout by viewModel.lastWorkout.collectAsState()
    val gpsLocked by viewModel.gpsLocked.collectAsState()

    // Stays null when there is no last workout, which lets the distance text fall back to "--".
    // Otherwise metres are divided into kilometres, so 12,440 m gives 12.44.
    val lastKm: Double? = lastWorkout?.let { it.totalDistanceM / 1000.0 }
    // The last workout's duration, from its start to its end time
    val lastTime: String = lastWorkout?.let { w -> w.endTime?.let { formatDuration(it - w.startTime) } } ?: "--:--"

    // Fills the ring against a 10 km mark. For example, 4,000 m gives 0.4. A missing workout
    // counts as 0 m and gives an empty ring. Anything from 10,000 m up, such as 12,440 m giving
    // 1.244, is clamped to a full ring.
    val ringProgress = ((lastWorkout?.totalDistanceM ?: 0.0) / 10_000.0).toFloat()
        .coerceIn(0f, 1f)

    // A Box draws its children in order, with later ones on top. The tint and ring therefore sit
    // behind the scrolling column, and the column's buttons are the ones that receive taps.
    Box(
        modifier = Modifier.fillMaxSize().background(AbsoluteBlack),
        contentAlignment = Alignment.TopStart
    ) {
        // Subtle radial atmosphere — green at 6% over black
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.radialGradient(
                    colors = listOf(VoltGreen.copy(alpha = 0.06f), Color.Transparent)
                )
            )
        )

        // Spans the whole screen, inset 4 dp from the edge. It is drawn at 40% alpha so it reads
        // as a background behind the text.
        KineticProgressRing(
            progress = ringProgress,
            modifier = Modifier.fillMaxSize().padding(4.dp),
            color = VoltGreen.copy(alpha = 0.4f),
        )

        // These paddings come from per-screen helpers and are read once here. The top value goes
        // on the status row rather than the column; the bottom one lets the scrolling column bring
        // its last row clear of a round screen's edge.
        val hPad = watchHorizontalPadding()
        val vTop = watchTopPadding()
        val vBot = watchBottomPadding()
        // Padding comes after verticalScroll here, so it belongs to the scrolled content and is
        // not a fixed inset. The side and bottom gaps move along with the rows.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(start = hPad, end = hPad, bottom = vBot),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // ── STATUS ROW ────────────────────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = vTop),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With SpaceBetween and three children, this indicator sits at the left edge, the
                // gear chip in the centre and the HR indicator at the right edge.
                StatusIndicator(label = "GPS", locked = gpsLocked)
                // Opens the battery settings.
                Box(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(SurfaceContainerHighest)
                        .clickable(onClick = onOpenSettings)
                        .padding(horizontal = 8.dp, vertical = 3.dp)
                ) {
                    // The padding comes after clickable in the chip's modifier chain, so the
                    // tappable area covers the padded chip and not just the glyph.
                    Text(text = "⚙", color = OnSurfaceVariant, style = GarvitoType.labelSm)
                }
                // Shows as locked only while the current heart rate is above zero. The same test
                // picks the number or "--" in the physiology row below, so the two always agree.
                StatusIndicator(label = "HR", locked = workoutState.currentHeartRate > 0)
            }

            // These fixed spacers set the vertical rhythm between the blocks. The whole column
            // scrolls if the blocks do not fit the screen height.
            Spacer(Modifier.height(6.dp))
            Text(
                text = "LAST SESSION",
                color = OnSurfaceVariant,
                style = GarvitoType.labelSm
            )

            Spacer(Modifier.height(4.dp))

            // Bottom alignment lines up the baselines of both metric columns with the bottom of
            // the 24 dp divider between them.
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Bottom
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Two decimal places, so 12.44 km shows as "12.44". String.format uses the
                    // default locale, so some locales show a comma as the decimal separator.
                    Text(
                        text = if (lastKm != null) "%.2f".format(lastKm) else "--",
                        color = MetricBlue,
                        style = GarvitoType.titleLg
                    )
                    Text(
                        text = "KM",
                        color = OnMetricBlueContainer,
                        style = GarvitoType.labelSm
                    )
                }
                // A 1 dp wide vertical rule that separates distance from time.
                Box(
                    modifier = Modifier.width(1.dp).height(24.dp).background(SurfaceContainerHighest)
                )
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Shows "--:--" when there is no last workout or it has no end time.
                    Text(
                        text = lastTime,
                        color = MetricBlue,
                        style = GarvitoType.titleLg
                    )
                    Text(
                        text = "TIME",
                        color = OnMetricBlueContainer,
                        style = GarvitoType.labelSm
                    )
                }
            }

            Spacer(Modifier.height(10.dp))

            // ── START BUTTON ───────────────────────────────────────────────
            Box(
                modifier = Modifier
                    .size(120.dp)
                    .clip(CircleShape)
                    .background(VoltGreenFixed)
                    .clickable(onClick = onStart),
                contentAlignment = Alignment.Center
            ) {
                // The start button is a 120 dp circle. Its click handler comes after the clip, so
                // the ripple is drawn inside the circle.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("▶", color = OnVolt, fontSize = 36.sp)
                    Text(
                        text = "START",
                        color = OnVolt,
                        fontSize = 18.sp,
                        fontFamily = HeadlineFontFamily,
                        fontStyle = FontStyle.Italic,
                        fontWeight = FontWeight.Black,
                    )
                }
            }

            Spacer(Modifier.height(10.dp))

            // ── LIVE PHYSIOLOGY ROW ────────────────────────────────────────
            Row(
                horizontalArrangement = Arrangement.spacedBy(28.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The glyph uses VoltGreenFixed, the same colour as the start button, while
                    // the numbers below use OnSurface.
                    Text("♥", color = VoltGreenFixed, fontSize = 18.sp)
                    // Any reading of zero or below shows "--" instead of a number.
                    Text(
                        text = if (workoutState.currentHeartRate > 0) workoutState.currentHeartRate.toString() else "--",
                        color = OnSurface,
                        style = GarvitoType.titleMd
                    )
                    Text(
                        text = "BPM",
                        color = OnSurfaceVariant,
                        style = GarvitoType.labelSm
                    )
                }
                // The energy column keeps the same three-line layout as the heart-rate column, so
                // the two stay evenly spaced by the 28 dp arrangement.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("⚡", color = VoltGreenFixed, fontSize = 18.sp)
                    Text(
                        text = "--",
                        color = OnSurface,
                        style = GarvitoType.titleMd
                    )
                    Text(
                        text = "KCAL",
                        color = OnSurfaceVariant,
                        style = GarvitoType.labelSm
                    )
                }
            }

        }
    }
}
