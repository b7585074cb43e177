package com.garvito

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garvito.data.model.Workout
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LauncherTest : AppTest() {
    @Test fun opensOnTheLauncherWithNoLastSession() {
        compose.onNodeWithText("LAST SESSION").assertExists()
        // km, BPM and KCAL
        compose.onAllNodesWithText("--").assertCountEquals(3)
        compose.onNodeWithText("--:--").assertExists()
        compose.onNodeWithText("START").assertExists()
        compose.onNodeWithText("KCAL").performScrollTo().assertIsDisplayed()
    }

    @Test fun lastSessionShowsTheNewestFinishedWorkout() {
        runBlocking {
            app.database.workoutDao().insert(Workout(startTime = 1_000_000, endTime = 1_000_000 + 3_725_000, totalDistanceM = 4_200.0))
        }
        await { exists("4.20") }
        compose.onNodeWithText("1:02:05").assertExists()
    }

    @Test fun batterySettingsOpenAndTheirPowerModeFollowsGpsAndHr() {
        compose.onNodeWithText("⚙").performClick()
        val switches = compose.onAllNodes(isToggleable())
        switches[2].performClick() // Continuous HR
        scrollTo("HR saver")
        scrollTo("High-Precision GPS")
        switches[0].performClick()
        scrollTo("Power saver")
        scrollTo("Back")
        compose.onNodeWithText("Back").performClick()
        compose.onNodeWithText("START").assertExists()
    }
}
