/*
 * Shows a switch row bound to a Boolean state owned by the caller, so flipping the switch updates
 * that state for every reader.
 */
package com.garvito.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class AutoStationDetectItem(
    private val autoStationDetectDelegate: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val checked = autoStationDetectDelegate.value
        // Reading the value above ties this row to the state. The remembered callback keeps one
        // lambda instance across recompositions.
        SettingsRow(
            label = "Auto-detect stations",
            sublabel = "Switches mode automatically",
            checked = checked,
            onCheckedChange = remember { { value: Boolean -> autoStationDetectDelegate.value = value } },
        )
    }
}
