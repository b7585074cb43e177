package com.garvito.sensor

import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(AndroidJUnit4::class)
class AccelerometerProcessorTest {
    private val processor = AccelerometerProcessor(
        ApplicationProvider.getApplicationContext<android.content.Context>().getSystemService(SensorManager::class.java)
    )
    private val sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)

    private fun feed(magnitude: Float, atMs: Long): AccelerometerProcessor.Sample {
        processor.onSensorChanged(
            SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(0f, 0f, magnitude))
                .setTimestamp(atMs * 1_000_000).build()
        )
        return runBlocking { processor.flow.first() }
    }

    /** Low samples until the filtered signal is just below the valley (9), then a spike. */
    private fun step(spike: Float, atMs: Long): AccelerometerProcessor.Sample {
        var t = atMs - 10
        while (feed(0f, t++).magnitude >= 9f) Unit
        return feed(spike, atMs)
    }

    @Test fun aStepNeedsARiseFromBelowTheValleyToThePeak() {
        // From rest (9.81, above the valley) a spike is no step.
        assertFalse(feed(45f, 1_000).stepDetected)
        // From just below the valley, 35 lifts the filtered signal to at most 12.9 - 0.5 = 12.4, 45 to 13.9.
        assertFalse(step(35f, 2_000).stepDetected)
        assertTrue(step(45f, 3_000).stepDetected)
        // A rise over several samples, as the filter smooths an impact, is a step too.
        step(20f, 4_000)
        assertFalse(feed(20f, 4_001).stepDetected)
        assertTrue(feed(20f, 4_002).stepDetected)
    }

    @Test fun stepsCloserThan200MsAreOne() {
        assertTrue(step(45f, 1_000).stepDetected)
        assertFalse(step(45f, 1_190).stepDetected)
        assertTrue(step(45f, 1_400).stepDetected)
        assertEquals(2L, processor.totalSteps)
    }

    @Test fun cadenceCountsTheLastTenSecondsOfSteps() {
        var last = step(45f, 1_000)
        assertEquals(0, last.cadence) // one step is not enough
        for (i in 1..30) last = step(45f, 1_000L + i * 400)
        // Steps every 400 ms for 12 s: the 26 of the last 10 s, both ends counted, times 6
        assertEquals(26 * 6, last.cadence)
        assertEquals(0, feed(9.81f, 1_000L + 30 * 400 + 10_001).cadence)
    }
}
