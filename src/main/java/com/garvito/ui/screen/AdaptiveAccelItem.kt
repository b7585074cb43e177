/*
 * Renders one settings switch row bound to a shared Boolean state. Reading that state during
 * composition means any change made elsewhere redraws the row.
 */
package com.garvito.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class AdaptiveAccelItem(
    private val adaptiveAccelDelegate: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val checked = adaptiveAccelDelegate.value
        // The change callback is remembered, so recomposition reuses one lambda instance instead
        // of building a new one each time.
        SettingsRow(
            label = "Adaptive accelerometer",
            sublabel = "50 Hz run / 5 Hz station",
            checked = checked,
            onCheckedChange = remember { { value: Boolean -> adaptiveAccelDelegate.value = value } },
        )
    }
}
