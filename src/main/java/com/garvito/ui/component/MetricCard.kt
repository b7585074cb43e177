/*
 * Draws a small rounded tile with an uppercase label above a large value and a smaller uppercase
 * unit beside it. Every colour except the value colour comes from the theme by default.
 */
package com.garvito.ui.component

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.wear.compose.material3.Text

import com.garvito.ui.theme.GarvitoType
import com.garvito.ui.theme.OnSurfaceVariant
import com.garvito.ui.theme.SurfaceContainerLow

/**
 * valueColor has no default even though it comes after the defaulted modifier, so callers must
 * give it by name or pass modifier too.
 */
@Composable
fun MetricCard(
    label: String,
    value: String,
    unit: String,
    modifier: Modifier = Modifier,
    valueColor: Color,
    unitColor: Color = OnSurfaceVariant,
    backgroundColor: Color = SurfaceContainerLow,
) {
    // Background comes before padding, so the rounded fill covers the padded area.
    Column(
        modifier = modifier
            .background(backgroundColor, RoundedCornerShape(6.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = label.uppercase(),
            color = OnSurfaceVariant,
            style = GarvitoType.labelSm,
        )

        Spacer(Modifier.height(2.dp))

        // Bottom alignment puts the smaller unit text level with the bottom of the larger value.
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                text = value,
                color = valueColor,
                style = GarvitoType.displayMd,
            )
            Spacer(Modifier.width(3.dp))
            // The unit is uppercased like the label, so "bpm" shows as "BPM".
            Text(
                text = unit.uppercase(),
                color = unitColor,
                style = GarvitoType.metricUnit,
                textAlign = TextAlign.Start,
            )
        }
    }
}
