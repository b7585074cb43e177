package com.garvito

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LauncherTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun opensOnTheLauncherWithNoLastSession() {
        compose.onNodeWithText("LAST SESSION").assertExists()
        // km, BPM and KCAL
        compose.onAllNodesWithText("--").assertCountEquals(3)
        compose.onNodeWithText("--:--").assertExists()
        compose.onNodeWithText("START").assertExists()
    }
}
