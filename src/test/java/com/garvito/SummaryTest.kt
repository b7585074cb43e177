package com.garvito

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garvito.ui.screen.formatDuration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SummaryTest : AppTest() {
    @Test fun summaryListsTheSegmentsAndDoneShowsItAsTheLastSession() {
        val km = "%.2f".format(stationWorkout() / 1000)
        tapForService("■ STOP")
        await { !state.isActive && exists("COMPLETE") }
        compose.onNodeWithText(km).assertExists()
        assertTrue(exists(formatDuration(state.elapsedMs)))
        compose.onNodeWithText("RUNNING OUTDOOR").assertExists()
        scrollTo("STATION")
        compose.onNodeWithText("STATION").assertExists()

        scrollTo("DONE")
        compose.onNodeWithText("DONE").performClick()
        await { exists("START") && exists(km) }
        val workout = runBlocking { app.repository.getWorkout(state.workoutId)!! }
        compose.onNodeWithText(formatDuration(workout.endTime!! - workout.startTime)).assertExists()
    }
}
