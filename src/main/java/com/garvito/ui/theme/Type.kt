package com.garvito.ui.theme

import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.SystemFontFamily

// Both families use the platform default font family.
val HeadlineFontFamily: SystemFontFamily = FontFamily.Default
/**
 * Changing either value restyles only the GarvitoType entries that use it.
 */
val BodyFontFamily: SystemFontFamily = FontFamily.Default
