/*
 * Draws a labelled switch whose checked state comes from the held MutableState, and whose toggles
 * write straight back into it.
 */
package com.garvito.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class BatchWriteItem(
    private val batchWriteDelegate: MutableState<Boolean>,
) {
    /**
     * Because this is an operator extension on LazyItemScope, it is called as instance() inside a
     * lazy list item block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        val checked = batchWriteDelegate.value
        SettingsRow(
            label = "Batch write to storage",
            sublabel = "Reduces flash wake-ups",
            checked = checked,
            onCheckedChange = remember { { value: Boolean -> batchWriteDelegate.value = value } },
        )
    }
}
