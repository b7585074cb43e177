package com.garvito

import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garvito.data.model.ActivityState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class TrackingTest : AppTest() {
    private fun notificationText(service: android.app.Service) =
        shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TEXT)

    @Test fun startPostsTheNotificationAndOpensAWorkout() {
        val service = startWorkout()
        assertEquals("Tracking…", notificationText(service))
        assertNotNull(runBlocking { app.repository.getWorkout(state.workoutId) })
        val open = segments().single()
        assertEquals(ActivityState.RUNNING_OUTDOOR.name, open.type)
        assertNull(open.endTime)
        compose.onNodeWithText("MARK STATION").assertExists()
    }

    @Test fun runningCadenceWithoutGpsTracksIndoors() {
        startWorkout()
        // The first fix is the origin; the second adds its distance with the next sample.
        val from = gpsFix(52.5)
        val gpsM = from.distanceTo(gpsFix(52.5009)).toDouble()
        accel(9.81f)
        await { state.totalDistanceM > 0 }
        assertEquals(gpsM, state.totalDistanceM, 0.01)

        for (i in 0 until 60) {
            if (app.classifier.state.value == ActivityState.RUNNING_INDOOR) break
            stride()
        }
        assertEquals(ActivityState.RUNNING_INDOOR, app.classifier.state.value)
        await { segments().last().type == ActivityState.RUNNING_INDOOR.name }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        await { notifications.allNotifications.last().extras.getString(Notification.EXTRA_TEXT) == "Running (indoor)" }

        val before = state.totalDistanceM
        accel(45f) // a step; read before the next sample can replace it
        await { state.totalDistanceM > before }
        assertEquals(before + app.indoorRunEngine.getStrideLengthM(), state.totalDistanceM, 1e-6)
        assertEquals(ActivityState.RUNNING_INDOOR, state.currentActivity)
    }

    @Test fun markStationShowsTheStationScreenRunGoesBackAndStopEndsTheWorkout() {
        startWorkout()
        tapForService("MARK STATION")
        await { exists("● STATION 1") }
        assertEquals(ActivityState.STATION.name, segments().last().type)
        compose.onNodeWithText("▶ RUN").performClick()
        await { exists("MARK STATION") }
        tapForService("■  STOP")
        await { !state.isActive && exists("COMPLETE") }
    }

    @Test fun stopClosesTheSegmentFinishesTheWorkoutAndLeavesTheForeground() {
        val gpsM = stationWorkout()
        val service = tapForService("■ STOP")
        await { !state.isActive }
        val last = segments().last()
        assertNotNull(last.endTime)
        assertEquals(gpsM, last.distanceM, 0.01)
        assertTrue(last.avgPaceSec > 0)
        val workout = runBlocking { app.repository.getWorkout(state.workoutId)!! }
        assertNotNull(workout.endTime)
        assertEquals(gpsM, workout.totalDistanceM, 0.01)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
