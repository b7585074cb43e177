/*
 * Wraps content in Wear Material 3's MaterialTheme with one fixed dark palette built from the
 * Color.kt constants. The scheme is a private top-level value, created once and shared by every
 * GarvitoTheme call. ColorScheme parameters not named here keep the library's defaults.
 */
package com.garvito.ui.theme

import androidx.compose.runtime.Composable
import androidx.wear.compose.material3.ColorScheme
import androidx.wear.compose.material3.MaterialTheme

private val KineticObsidianScheme =
    ColorScheme(
        // Primary = Volt Green
        primary = VoltGreen,
        primaryDim = VoltGreenDim,
        primaryContainer = VoltGreenFixed,
        onPrimary = OnVolt,
        onPrimaryContainer = OnVoltContainer,
        // Secondary = MetricBlue
        secondary = MetricBlue,
        secondaryDim = MetricBlueDim,
        secondaryContainer = MetricBlueContainer,
        onSecondary = OnMetricBlue,
        onSecondaryContainer = OnMetricBlueContainer,
        // Surfaces
        onSurface = OnSurface,
        onSurfaceVariant = OnSurfaceVariant,
        background = AbsoluteBlack,
        onBackground = OnSurface,
        error = ErrorRed,
    )

@Composable
fun GarvitoTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = KineticObsidianScheme,
        content = content,
    )
}
