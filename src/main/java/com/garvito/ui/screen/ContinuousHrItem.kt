/*
 * Binds a settings switch to a Boolean state owned elsewhere: the row shows the state's current
 * value and writes each toggle back.
 */
package com.garvito.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class ContinuousHrItem(
    private val continuousHrDelegate: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val checked = continuousHrDelegate.value
        // SettingsRow only receives the value and a callback, and this class performs the state
        // write itself.
        SettingsRow(
            label = "Continuous HR",
            sublabel = "1 s run / 10 s rest",
            checked = checked,
            onCheckedChange = remember { { value: Boolean -> continuousHrDelegate.value = value } },
        )
    }
}
