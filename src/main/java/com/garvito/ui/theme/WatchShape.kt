/*
 * Picks screen padding by display shape. Each padding function asks rememberIsRound and returns
 * larger insets on round screens than on rectangular ones.
 */
package com.garvito.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

/** Reads the device shape once per config change. */
@Composable
fun rememberIsRound(): Boolean {
    val configuration = LocalConfiguration.current
    // Keying remember on the configuration recomputes the flag whenever a new Configuration
    // instance arrives.
    return remember(configuration) { configuration.isScreenRound }
}

@Composable
fun watchHorizontalPadding() =
    if (rememberIsRound()) {
        20.dp
    } else {
        10.dp
    }

@Composable
fun watchTopPadding() =
    if (rememberIsRound()) {
        24.dp
    } else {
        10.dp
    }

@Composable
fun watchBottomPadding() =
    if (rememberIsRound()) {
        24.dp
    } else {
        8.dp
    }
