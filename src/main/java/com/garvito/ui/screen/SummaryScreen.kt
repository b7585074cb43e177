/*
 * Renders the end-of-workout summary on a watch as one scrolling list over a black background with
 * a faint green radial glow. SummaryScreen collects the view model's workout state and segment
 * list as Compose state, so the list is rebuilt whenever either flow emits. Private composables
 * build each row: a fixed title, two rows of StatChip tiles for totals and estimates, an optional
 * segment breakdown, and a button that hands control back through onDismiss. formatDuration turns
 * milliseconds into clock text for both the time chip and every segment row.
 */
package com.garvito.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.wear.compose.material3.Text
import com.garvito.data.model.Segment
import com.garvito.data.model.durationMs
import com.garvito.data.model.paceFormatted
import com.garvito.engine.WorkoutManager
import com.garvito.ui.theme.GarvitoType
import com.garvito.ui.theme.MetricBlue
import com.garvito.ui.theme.OnSurface
import com.garvito.ui.theme.OnVolt
import com.garvito.ui.theme.AbsoluteBlack
import com.garvito.ui.theme.OnSurfaceVariant
import com.garvito.ui.theme.SurfaceContainerLow
import com.garvito.ui.theme.VoltGreenFixed
import com.garvito.ui.theme.watchBottomPadding
import com.garvito.ui.theme.watchHorizontalPadding
import com.garvito.ui.theme.watchTopPadding
import com.garvito.ui.viewmodel.WorkoutViewModel

/**
 * Workout summary: header, stats, segment breakdown, done button.
 * All in one scrollable column.
 */
@Composable
fun SummaryScreen(
    viewModel: WorkoutViewModel,
    onDismiss: () -> Unit
) {
    // Reading through "by" unwraps the collected State, so any composable that reads these values
    // recomposes when the underlying flow emits a new value.
    val state by viewModel.workoutState.collectAsState()
    val segments by viewModel.segments.collectAsState()
    val lastWorkout by viewModel.lastWorkout.collectAsState()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AbsoluteBlack),
        contentAlignment = Alignment.TopStart
    ) {
        // Radial ambient glow
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            VoltGreenFixed.copy(alpha = 0.05f),
                            Color.Transparent
                        )
                    )
                )
        )

        // Horizontal padding goes on the list itself. The top and bottom values go into
        // contentPadding, so the first and last rows can scroll through that space instead of
        // being cut off by a fixed inset.
        val hPad = watchHorizontalPadding()
        val vTop = watchTopPadding()
        val vBot = watchBottomPadding()

        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = hPad),
            contentPadding = PaddingValues(top = vTop, bottom = vBot),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            item { Header() }
            item { Stats(state) }
            item { Status(state) }
            // The label and rows are added only when at least one segment exists, so an empty list
            // shows no "SEGMENTS" heading at all.
            if (segments.isNotEmpty()) {
                item { SegmentsHeader() }
                // One SegmentRow is emitted per segment in list order. No key is given, so rows
                // are identified by their position.
                items(segments) { segment ->
                    SegmentRow(segment)
                }
            }
            // The button is the last item, so the user reaches it only after scrolling past every
            // segment.
            item { DoneButton(onDismiss) }
        }
    }
}

/**
 * Integer division drops any sub-second remainder. 3,725,000 ms gives 3725 s, which is h=1, m=2,
 * s=5, shown as "1:02:05". 65,400 ms gives 65 s, shown as "01:05". Hours are not padded and have
 * no upper bound, so ten hours gives "10:00:00".
 */
internal fun formatDuration(ms: Long): String {
    val sec = ms / 1000
    val h = sec / 3600
    val m = (sec % 3600) / 60
    val s = sec % 60
    return if (h > 0) {
        String.format("%d:%02d:%02d", h, m, s)
    } else {
        String.format("%02d:%02d", m, s)
    }
}

@Composable
private fun Header() {
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = "WORKOUT", style = GarvitoType.labelSm, color = OnSurfaceVariant)
        Text(text = "COMPLETE", style = GarvitoType.titleLg, color = VoltGreenFixed)
    }
}

@Composable
private fun Stats(state: WorkoutManager.WorkoutState) {
    // Each chip has weight 1, so the three chips split the row width into equal thirds after the 4
    // dp gaps.
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // Metres are divided by 1000.0 and shown to two decimals, so 5234 m becomes "5.23". format
        // uses the default locale, so the decimal separator can be a comma.
        StatChip("Km", "%.2f".format(state.totalDistanceM / 1000.0), MetricBlue, Modifier.weight(1f))
        StatChip("Time", formatDuration(state.elapsedMs), OnSurface, Modifier.weight(1f))
        // A reading of 0 means no heart rate was seen.
        StatChip(
            "Bpm",
            if (state.currentHeartRate > 0) "${state.currentHeartRate}" else "--",
            VoltGreenFixed,
            Modifier.weight(1f),
        )
    }
}

/**
 * The estimates that only the summary shows.
 */
@Composable
private fun Status(state: WorkoutManager.WorkoutState) {
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // Both estimates are rounded to one decimal place, and each chip takes half the row.
        StatChip("VO2 est", "%.1f".format(state.vo2Estimate), MetricBlue, Modifier.weight(1f))
        StatChip("Load", "%.1f".format(state.trainingLoad), VoltGreenFixed, Modifier.weight(1f))
    }
}

@Composable
private fun SegmentsHeader() {
    Text(text = "SEGMENTS", style = GarvitoType.labelSm, color = OnSurfaceVariant)
}

@Composable
private fun SegmentRow(segment: Segment) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .background(SurfaceContainerLow)
            .padding(horizontal = 8.dp, vertical = 6.dp),
    ) {
        // Underscores in the type become spaces, so "WARM_UP" would show as "WARM UP".
        Text(text = segment.type.replace('_', ' '), style = GarvitoType.labelSm, color = VoltGreenFixed)
        // SpaceBetween pins distance to the left edge and duration to the right edge, with pace
        // placed between them.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(text = "%.2f km".format(segment.distanceM / 1000.0), style = GarvitoType.bodyMd, color = MetricBlue)
            Text(text = segment.paceFormatted, style = GarvitoType.bodyMd, color = OnSurface)
            Text(text = formatDuration(segment.durationMs), style = GarvitoType.bodyMd, color = OnSurfaceVariant)
        }
    }
}

@Composable
private fun DoneButton(onDismiss: () -> Unit) {
    // clip comes before background and clickable, so the fill and the touch ripple follow the
    // rounded corners. clickable comes before padding, so the tap area includes the 10 dp vertical
    // padding.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .background(VoltGreenFixed)
            .clickable(onClick = onDismiss)
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = "DONE", style = GarvitoType.labelSm, color = OnVolt)
    }
}

@Composable
private fun StatChip(
    label: String,
    value: String,
    color: Color,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied first, so a weight from the parent Row sizes the outer chip
    // before clipping, background and inner padding are added.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(SurfaceContainerLow)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Labels are uppercased here, so callers can pass "Km" and the chip shows "KM".
        Text(
            text = label.uppercase(),
            style = GarvitoType.labelSm,
            color = OnSurfaceVariant,
        )
        Spacer(Modifier.height(2.dp))
        Text(
            text = value,
            style = GarvitoType.bodyMd,
            color = color,
        )
    }
}
