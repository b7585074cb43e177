/*
 * Draws the watch screen shown during a run from the current value of the view model's workout
 * state. Each new state value redraws the screen, and the heart-rate zone and the indoor flag are
 * worked out from it on every pass. A header shows the lap and heart rate with zone bars, then the
 * pace in large type and cards for distance and elapsed time. Two tappable controls only call the
 * given callbacks, so stopping or marking a station is left to the caller. Private helpers turn
 * the raw numbers into display strings.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.wear.compose.material3.Text

import com.garvito.data.model.ActivityState
import com.garvito.ui.component.MetricCard
import com.garvito.ui.theme.GarvitoType
import com.garvito.ui.theme.AbsoluteBlack
import com.garvito.ui.theme.HrZoneBlue
import com.garvito.ui.theme.HrZoneGreen
import com.garvito.ui.theme.HrZoneRed
import com.garvito.ui.theme.HrZoneYellow
import com.garvito.ui.theme.MetricBlue
import com.garvito.ui.theme.OnSurface
import com.garvito.ui.theme.OnSurfaceVariant
import com.garvito.ui.theme.SurfaceContainerHigh
import com.garvito.ui.theme.SurfaceContainerHighest
import com.garvito.ui.theme.VoltGreen
import com.garvito.ui.theme.VoltGreenFixed
import com.garvito.ui.theme.watchHorizontalPadding
import com.garvito.ui.theme.watchTopPadding
import com.garvito.ui.viewmodel.WorkoutViewModel

/**
 * Apart from the remembered scroll position, the screen keeps no state of its own, so everything
 * shown comes from workoutState. Taps go to onMarkStation and onStop without changing the workout
 * here.
 */
@Composable
fun ActiveRunScreen(
    viewModel: WorkoutViewModel,
    onStop: () -> Unit,
    onMarkStation: () -> Unit,
) {
    // Reading through the delegate ties this composable to the flow, so each emitted state redraws
    // the screen.
    val state by viewModel.workoutState.collectAsState()
    // The order must match hrZoneIndex, which returns 0..4 as positions in this list. The fourth
    // zone reuses VoltGreen.
    val hrZoneColors = listOf(HrZoneBlue, HrZoneGreen, HrZoneYellow, VoltGreen, HrZoneRed)
    // For example, a reading of 150 bpm gives zone 2 (yellow). A reading of 0 gives zone 0, so the
    // blue bar stays lit even while the value shows "--".
    val hrZone = hrZoneIndex(state.currentHeartRate)
    // This flag only changes the unit label under the pace.
    val isIndoor = state.currentActivity == ActivityState.RUNNING_INDOOR

    // Layout: header (segment + HR) / pace hero / 2 cards / Mark Station / Stop.

    Box(
        modifier = Modifier.fillMaxSize().background(AbsoluteBlack),
        contentAlignment = Alignment.TopStart,
    ) {
        // Declared before the Column, so the faint radial glow is drawn behind all the content.
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.radialGradient(listOf(VoltGreen.copy(alpha = 0.12f), Color.Transparent))
            ),
        )

        val hPad = watchHorizontalPadding()
        val vTop = watchTopPadding()

        // Padding comes after verticalScroll, so it sits inside the scrolled content and moves
        // with it.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = hPad),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Header: segment (left) + HR (right).
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = vTop),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column {
                    Text("SEGMENT", color = OnSurfaceVariant, style = GarvitoType.labelSm)
                    // segmentIndex counts from zero, so index 0 is shown as "Lap 1".
                    Text(
                        "Lap ${state.segmentIndex + 1}",
                        color = VoltGreenFixed, style = GarvitoType.titleLg,
                    )
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text("HEART RATE", color = OnSurfaceVariant, style = GarvitoType.labelSm)
                    Row(verticalAlignment = Alignment.Bottom) {
                        // Zero or negative readings show "--" instead of a number.
                        Text(
                            if (state.currentHeartRate > 0) "${state.currentHeartRate}" else "--",
                            color = OnSurface, style = GarvitoType.titleLg,
                        )
                        Spacer(modifier = Modifier.width(3.dp))
                        Text("BPM", color = VoltGreenFixed, style = GarvitoType.labelSm)
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Top) {
                        // Draws one pill per zone colour. Only the bar at position hrZone has full
                        // colour and the rest are dimmed to 30% alpha. RoundedCornerShape(50) is a
                        // percentage, which rounds the ends fully.
                        hrZoneColors.forEachIndexed { i, c ->
                            Box(modifier = Modifier
                                .width(12.dp).height(4.dp)
                                .background(if (i == hrZone) c else c.copy(alpha = 0.3f), RoundedCornerShape(50)))
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(4.dp))

            Box(contentAlignment = Alignment.Center) {
                Text(formatPace(state.currentPaceSecPerKm), color = VoltGreenFixed, style = GarvitoType.displayHero)
            }
            Text(
                if (isIndoor) "MIN/KM  (INDOOR)" else "MIN/KM",
                color = OnSurfaceVariant, style = GarvitoType.labelSm,
            )

            Spacer(modifier = Modifier.height(8.dp))

            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Distance is stored in metres and shown in kilometres with two decimals, so 5234
                // m becomes "5.23". The format uses the default locale, so the decimal separator
                // can be a comma. The two weights split the row evenly after the 6 dp gap.
                MetricCard(
                    "Distance",
                    "%.2f".format(state.totalDistanceM / 1000.0),
                    "km", Modifier.weight(1f), valueColor = MetricBlue,
                )
                // The empty unit string means this card shows no unit after the time.
                MetricCard("Elapsed", formatTime(state.elapsedMs), "", Modifier.weight(1f), valueColor = OnSurface)
            }
            Spacer(modifier = Modifier.height(8.dp))

            // Mark Station
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(SurfaceContainerHigh)
                    .clickable(onClick = onMarkStation)
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("⚑", color = VoltGreenFixed)
                Text(
                    "MARK STATION",
                    color = OnSurface,
                    fontWeight = FontWeight.Bold,
                    style = GarvitoType.labelSm,
                )
            }

            Spacer(modifier = Modifier.height(6.dp))

            // Stop
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(SurfaceContainerHighest)
                    .clickable(onClick = onStop)
                    .padding(horizontal = 20.dp, vertical = 6.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text("■  STOP", color = OnSurfaceVariant, style = GarvitoType.labelSm)
            }
        }
    }
}

/**
 * Fractional seconds are cut off, not rounded, so 325.7 s/km becomes "5:25". Minutes are not
 * capped, so 3600 becomes "60:00". Zero or negative pace means no pace yet and shows "--:--".
 */
private fun formatPace(secPerKm: Double): String {
    if (secPerKm <= 0) return "--:--"
    val m = secPerKm.toInt() / 60
    val s = secPerKm.toInt() % 60
    return "%d:%02d".format(m, s)
}

/**
 * Milliseconds are cut off by integer division. An hour field appears only from one hour up. For
 * example, 3,725,000 ms gives s=3725, h=1, m=2 and sec=5, shown as "1:02:05", while 65,000 ms
 * shows as "01:05".
 */
private fun formatTime(ms: Long): String {
    val s = ms / 1000; val h = s / 3600; val m = (s % 3600) / 60; val sec = s % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, sec) else "%02d:%02d".format(m, sec)
}

/**
 * Each bound is exclusive, so 139 maps to 1 and 140 maps to 2. Anything from 176 up is zone 4, and
 * anything under 115, including a missing reading of 0, is zone 0.
 */
private fun hrZoneIndex(hr: Int) = when {
    hr < 115 -> 0
    hr < 140 -> 1
    hr < 160 -> 2
    hr < 176 -> 3
    else -> 4
}
