/*
 * Defines the app's fixed palette as top-level Compose Color constants, each written as an opaque
 * ARGB literal. Theme.kt maps the primary, secondary, text, background and error entries into the
 * Wear Material 3 ColorScheme. The surface-container ladder and the heart-rate zone accents are
 * not passed into that scheme.
 */
package com.garvito.ui.theme

import androidx.compose.ui.graphics.Color

// Kinetic Obsidian palette.

// Primary accents
val VoltGreen = Color(0xFFCEFF00)
val VoltGreenDim = Color(0xFFACD600)
val VoltGreenFixed = Color(0xFFC5F400)
val OnVolt = Color(0xFF293500)
val OnVoltContainer = Color(0xFF566C00)

val MetricBlue = Color(0xFF9ECAFF)
val MetricBlueDim = Color(0xFF9ECAFF)
val MetricBlueContainer = Color(0xFF0070BB)
val OnMetricBlue = Color(0xFF003258)
val OnMetricBlueContainer = Color(0xFFE8F1FF)

// Surfaces
val AbsoluteBlack = Color(0xFF000000)
val Surface = Color(0xFF131313)
val SurfaceDim = Color(0xFF131313)
val SurfaceBright = Color(0xFF393939)
val SurfaceContainerLowest = Color(0xFF0E0E0E)
val SurfaceContainerLow = Color(0xFF1B1B1B)
val SurfaceContainer = Color(0xFF1F1F1F)
val SurfaceContainerHigh = Color(0xFF2A2A2A)
val SurfaceContainerHighest = Color(0xFF353535)

// Text + outlines
val OnSurface = Color(0xFFE2E2E2)
val OnSurfaceVariant = Color(0xFFC4C9AC)
val OutlineVariant = Color(0xFF444933)
val ErrorRed = Color(0xFFFFB4AB)

// Heart-rate zone accents
val HrZoneBlue = Color(0xFF3B82F6)
val HrZoneGreen = Color(0xFF22C55E)
val HrZoneYellow = Color(0xFFEAB308)
val HrZoneRed = Color(0xFFEF4444)
