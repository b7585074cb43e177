/*
 * Presents a toggle row for a shared Boolean flag. The row is redrawn whenever that flag changes,
 * because its value is read during composition.
 */
package com.garvito.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class HighPrecisionGpsItem(
    private val highPrecisionGpsDelegate: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val checked = highPrecisionGpsDelegate.value
        // The callback is built once on first composition and reused afterwards. Each call sets
        // the delegate's value to the new switch position.
        SettingsRow(
            label = "High-precision GPS",
            sublabel = "Active only while running",
            checked = checked,
            onCheckedChange = remember { { value: Boolean -> highPrecisionGpsDelegate.value = value } },
        )
    }
}
