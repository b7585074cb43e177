/*
 * Builds a watch settings screen with five battery-related switches, a summary card that derives a
 * GPS power mode from two of them, and a back row. The switch values live only in remembered local
 * state inside BatterySettingsScreen, so nothing is stored or passed out, and they return to true
 * whenever the screen leaves composition. Each switch row is drawn by SettingsRow, which holds no
 * state of its own: it shows the value it is given and reports flips through its callback. The
 * screen writes each flip back into its own state, and that recomposes both the row and the
 * summary card. The caller gets control back only through onBack, which the bottom row invokes.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material3.Text
import com.garvito.ui.theme.GarvitoType
import com.garvito.ui.theme.AbsoluteBlack
import com.garvito.ui.theme.OnSurface
import com.garvito.ui.theme.OnSurfaceVariant
import com.garvito.ui.theme.SurfaceContainerLow
import com.garvito.ui.theme.watchBottomPadding
import com.garvito.ui.theme.watchHorizontalPadding
import com.garvito.ui.theme.watchTopPadding

@Composable
fun BatterySettingsScreen(onBack: () -> Unit) {
    // Of these five flags, only highPrecisionGps and continuousHr feed the power-mode summary; the
    // other three drive nothing beyond their own switches.
    var highPrecisionGps by remember { mutableStateOf(true) }
    var adaptiveAccel by remember { mutableStateOf(true) }
    var continuousHr by remember { mutableStateOf(true) }
    var autoStationDetect by remember { mutableStateOf(true) }
    var batchWrite by remember { mutableStateOf(true) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AbsoluteBlack)
    ) {
        // The theme helpers supply the padding. Horizontal padding goes on the list itself, while
        // top and bottom go in contentPadding, so items can scroll through those edge areas
        // instead of being cut off at them.
        val hPad = watchHorizontalPadding()
        val vTop = watchTopPadding()
        val vBot = watchBottomPadding()

        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = hPad),
            contentPadding = PaddingValues(top = vTop, bottom = vBot),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Header
            item {
                // The title is split across two Text lines rather than one wrapped string, so the
                // break always falls between the two words.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = "BATTERY",
                        color = OnSurfaceVariant,
                        style = GarvitoType.labelSm.copy(letterSpacing = 2.sp)
                    )
                    Text(
                        text = "OPTIMIZATION",
                        color = OnSurfaceVariant,
                        style = GarvitoType.labelSm.copy(letterSpacing = 2.sp)
                    )
                }
            }

            // Each row reads its flag from the screen's state and writes the new value back on
            // toggle, so the displayed value always matches that state.
            item {
                SettingsRow(
                    label = "High-Precision GPS",
                    sublabel = "~8 hrs battery",
                    checked = highPrecisionGps,
                    onCheckedChange = { highPrecisionGps = it }
                )
            }
            item {
                SettingsRow(
                    label = "Adaptive Accel",
                    sublabel = "Auto low-power indoors",
                    checked = adaptiveAccel,
                    onCheckedChange = { adaptiveAccel = it }
                )
            }
            item {
                SettingsRow(
                    label = "Continuous HR",
                    sublabel = "Real-time zones",
                    checked = continuousHr,
                    onCheckedChange = { continuousHr = it }
                )
            }
            item {
                SettingsRow(
                    label = "Auto Station Detect",
                    sublabel = "GPS + dwell time",
                    checked = autoStationDetect,
                    onCheckedChange = { autoStationDetect = it }
                )
            }
            item {
                SettingsRow(
                    label = "Batch Write (PM23)",
                    sublabel = "1 FIT write / sec",
                    checked = batchWrite,
                    onCheckedChange = { batchWrite = it }
                )
            }

            // GPS/HR power mode summary
            item {
                // The branch order matters: the both-on case must be tested first. With GPS on and
                // HR off, the second branch gives "HR saver". With GPS off and HR on, the result
                // is "GPS saver", and with both off it is "Power saver". The label names the
                // sensor that is running in reduced mode.
                val gpsText = when {
                    highPrecisionGps && continuousHr -> "Full power"
                    highPrecisionGps -> "HR saver"
                    continuousHr -> "GPS saver"
                    else -> "Power saver"
                }
                // This card uses the same rounded surface styling as SettingsRow but centres its
                // text, so it reads as a status line rather than a control.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(6.dp))
                        .background(SurfaceContainerLow)
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "GPS Power Mode",
                        color = OnSurfaceVariant,
                        style = GarvitoType.labelSm.copy(letterSpacing = 0.5.sp)
                    )
                    Text(
                        text = gpsText,
                        color = OnSurface,
                        style = GarvitoType.bodyMd
                    )
                }
            }

            // Back button
            item {
                // Modifier order matters here. clip comes before background and clickable, so both
                // the fill and the tap ripple follow the rounded corners. clickable comes before
                // padding, so the whole padded area responds to taps.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(6.dp))
                        .background(SurfaceContainerLow)
                        .clickable { onBack() }
                        .padding(vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    // The arrow glyph and the "Back" label are separate Text items with a 4 dp
                    // spacer between them, which lets each carry its own style.
                    Text(text = "\u2190", color = OnSurface, style = GarvitoType.bodyMd)
                    Spacer(Modifier.width(4.dp))
                    Text(text = "Back", color = OnSurface, style = GarvitoType.labelSm)
                }
            }
        }
    }
}

// ─── Shared Settings Row ────────────────────────────────────────────────────────

@Composable
internal fun SettingsRow(
    label: String,
    sublabel: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    // The row itself is not clickable, so a tap only changes the value when it lands on the
    // Switch.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .background(SurfaceContainerLow)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label column all the width the switch leaves over, so long labels
        // or sublabels wrap rather than push the switch out of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = label, color = OnSurface, style = GarvitoType.bodyMd)
            Text(text = sublabel, color = OnSurfaceVariant, style = GarvitoType.labelSm)
        }
        // The callback is handed straight to the Switch. The visible state changes only if the
        // caller updates the value it passes in as checked.
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}
