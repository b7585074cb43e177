package com.garvito.engine

import com.garvito.data.model.ActivityState
import com.garvito.data.model.ActivityState.IDLE
import com.garvito.data.model.ActivityState.REST
import com.garvito.data.model.ActivityState.RUNNING_INDOOR
import com.garvito.data.model.ActivityState.RUNNING_OUTDOOR
import com.garvito.data.model.ActivityState.STATION
import com.garvito.data.model.ActivityState.WALKING
import org.junit.Assert.assertEquals
import org.junit.Test

class ActivityClassifierTest {
    /** The state after the rolling windows fill with these readings (magnitudes taken in turn). */
    private fun settle(cadence: Int, speed: Float, gps: Boolean, vararg magnitudes: Float = floatArrayOf(9.81f)) =
        ActivityClassifier().apply {
            repeat(30) { onUpdate(cadence, magnitudes[it % magnitudes.size], speed, gps) }
        }.state.value

    @Test fun theFirstMatchingBranchWins() {
        assertEquals(RUNNING_OUTDOOR, settle(150, 2.0f, gps = true))
        assertEquals(WALKING, settle(120, 2.0f, gps = true)) // fast on GPS but walking cadence
        assertEquals(WALKING, settle(150, 1.0f, gps = true)) // walking speed before cadence
        assertEquals(RUNNING_INDOOR, settle(150, 0.3f, gps = true))
        assertEquals(RUNNING_INDOOR, settle(150, 3.0f, gps = false))
        assertEquals(WALKING, settle(60, 0f, gps = false))
        assertEquals(STATION, settle(0, 0f, false, 4f, 16f)) // variance 36
        assertEquals(REST, settle(0, 0f, false, 7f, 13f)) // variance 9
        assertEquals(IDLE, settle(0, 0f, false, 8f, 12f)) // variance 4
        assertEquals(IDLE, settle(59, 0f, gps = false))
    }

    @Test fun aNewStateNeedsSixMatchingReadingsInARow() {
        val classifier = ActivityClassifier()
        // Only the GPS flag is not averaged: with it the candidate is outdoor, without it indoor.
        fun update(gps: Boolean, times: Int = 1) = repeat(times) { classifier.onUpdate(150, 9.81f, 2.0f, gps) }
        update(gps = true, times = 5)
        assertEquals(IDLE, classifier.state.value)
        update(gps = false) // restarts the count
        update(gps = true, times = 5)
        assertEquals(IDLE, classifier.state.value)
        update(gps = true)
        assertEquals(RUNNING_OUTDOOR, classifier.state.value)
    }

    @Test fun aForcedStateHoldsUntilSixDifferingReadings() {
        val classifier = ActivityClassifier()
        classifier.forceState(ActivityState.STATION)
        repeat(5) { classifier.onUpdate(150, 9.81f, 0f, false) }
        assertEquals(STATION, classifier.state.value)
        classifier.onUpdate(150, 9.81f, 0f, false)
        assertEquals(RUNNING_INDOOR, classifier.state.value)
    }
}
