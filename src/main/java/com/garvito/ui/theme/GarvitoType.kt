/*
 * Holds the app's text styles as fixed TextStyle values in a singleton object, so every screen
 * shares the same instances. Display and title styles take HeadlineFontFamily, while label,
 * metric-unit and body styles take BodyFontFamily. Both families come from Type.kt, so changing
 * one there restyles its whole group here.
 */
package com.garvito.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Typography scale.
//   HeadlineFontFamily → displays, titles
//   BodyFontFamily → body, labels, metric units
object GarvitoType {
    /**
     * The 64sp line height is below the 72sp font size, so stacked lines sit tighter than the
     * glyph size, and the -2sp tracking pulls the characters together.
     */
    val displayHero =
        TextStyle(
            fontFamily = HeadlineFontFamily,
            fontSize = 72.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = (-2).sp,
            lineHeight = 64.sp,
        )

    val displayMd =
        TextStyle(
            fontFamily = HeadlineFontFamily,
            fontSize = 38.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = (-1).sp,
            lineHeight = 36.sp,
        )

    val titleLg =
        TextStyle(
            fontFamily = HeadlineFontFamily,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 26.sp,
        )

    /**
     * No lineHeight or letterSpacing is set, so both stay unspecified and come from any style this
     * one is merged with.
     */
    val titleMd =
        TextStyle(
            fontFamily = HeadlineFontFamily,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
        )

    val labelSm =
        TextStyle(
            fontFamily = BodyFontFamily,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.5.sp,
        )

    val metricUnit =
        TextStyle(
            fontFamily = BodyFontFamily,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.8.sp,
        )

    val bodyMd =
        TextStyle(
            fontFamily = BodyFontFamily,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
        )
}
