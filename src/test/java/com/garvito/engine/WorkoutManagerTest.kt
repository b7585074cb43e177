package com.garvito.engine

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garvito.FreshStatics
import com.garvito.GarvitoApp
import com.garvito.data.model.ActivityState
import com.garvito.data.model.Segment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The app's own WorkoutManager and repository, fed as the tracker feeds them. */
@RunWith(AndroidJUnit4::class)
class WorkoutManagerTest {
    @get:Rule val freshStatics = FreshStatics()

    private val app: GarvitoApp = ApplicationProvider.getApplicationContext()
    private val state get() = app.workoutManager.workoutState.value

    private fun update(activity: ActivityState, gpsDeltaM: Double = 0.0, heartRate: Int = 0) =
        app.workoutManager.onSensorUpdate(activity, gpsDeltaM, 0f, heartRate, false, 0, gpsDeltaM > 0)

    private fun await(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < until) { "condition still not met after 10 s" }
            Thread.sleep(5)
        }
    }

    /** A workout from start to stop with these updates between; its segments as they were opened. */
    private fun workout(updates: () -> Unit): List<Segment> {
        app.workoutManager.start()
        await { state.isActive }
        updates()
        app.workoutManager.stop()
        await { !state.isActive }
        return runBlocking { app.database.segmentDao().getForWorkout(state.workoutId) }.sortedBy { it.id }
    }

    @Test fun eachChangeInATightLoopOpensOneSegmentAndStopClosesThemAll() {
        val changes = List(400) { if (it % 2 == 0) ActivityState.WALKING else ActivityState.RUNNING_INDOOR }
        // Transitions run on another thread while these updates add distance and heart rate.
        val segments = workout { changes.forEach { repeat(4) { _ -> update(it, gpsDeltaM = 1.0, heartRate = 150) } } }
        assertEquals(listOf(ActivityState.RUNNING_OUTDOOR) + changes, segments.map { ActivityState.valueOf(it.type) })
        assertTrue(segments.all { it.endTime != null })
        assertEquals(changes.size * 4.0, segments.sumOf { it.distanceM }, 1e-9)
        assertEquals(changes.size * 4.0, runBlocking { app.repository.getWorkout(state.workoutId)!! }.totalDistanceM, 1e-9)
    }

    @Test fun aSecondWorkoutStartsWithNothingOfTheFirst() {
        workout { update(ActivityState.RUNNING_OUTDOOR, gpsDeltaM = 12.0, heartRate = 171) }
        val first = workout {}.single()
        assertEquals(0.0, first.distanceM, 0.0)
        assertEquals(0, first.avgHr)
    }
}
