package com.garvito.engine

import android.hardware.SensorManager
import com.garvito.data.model.ActivityState

/**
 * Throttles sensor sampling rates based on the detected activity state.
 *
 * GPS is the most battery-expensive sensor. Outside outdoor running and
 * walking, GPS is disabled and HR polling is slowed to save battery.
 *
 * Apply the returned [SensorConfig] to your sensor managers.
 */
class BatteryOptimizer {

    /**
     * accelDelay is one of the SensorManager SENSOR_DELAY_* constants.
     */
    data class SensorConfig(
        val accelDelay: Int,             // SensorManager sensor delay constant
        val gpsEnabled: Boolean,
        val gpsMinTimeMs: Long,          // minimum ms between GPS updates
        val gpsMinDistanceM: Float,      // minimum metres between GPS updates
        val hrPollIntervalMs: Long
    )

    /**
     * Because this `when` is an expression, it must cover every ActivityState, so a new state will
     * not compile until it gets a config here.
     */
    fun configForState(state: ActivityState): SensorConfig = when (state) {

        ActivityState.RUNNING_OUTDOOR -> SensorConfig(
            accelDelay = SensorManager.SENSOR_DELAY_GAME,     // ~50Hz
            gpsEnabled = true,
            gpsMinTimeMs = 1_000L,
            gpsMinDistanceM = 2.0f,
            hrPollIntervalMs = 1_000L
        )

        /**
         * The GPS interval fields still need values because they are non-nullable, even when
         * gpsEnabled is false.
         */
        ActivityState.RUNNING_INDOOR -> SensorConfig(
            accelDelay = SensorManager.SENSOR_DELAY_GAME,
            gpsEnabled = false,                               // no satellite signal
            gpsMinTimeMs = 10_000L,
            gpsMinDistanceM = 20f,
            hrPollIntervalMs = 2_000L
        )

        ActivityState.WALKING -> SensorConfig(
            accelDelay = SensorManager.SENSOR_DELAY_UI,       // ~15Hz
            gpsEnabled = true,
            gpsMinTimeMs = 5_000L,
            gpsMinDistanceM = 10f,
            hrPollIntervalMs = 5_000L
        )

        ActivityState.STATION -> SensorConfig(
            accelDelay = SensorManager.SENSOR_DELAY_NORMAL,
            gpsEnabled = false,
            gpsMinTimeMs = 10_000L,
            gpsMinDistanceM = 20f,
            hrPollIntervalMs = 3_000L
        )

        /**
         * REST and IDLE share the slowest rates, with heart rate polled every 10 s.
         */
        ActivityState.REST, ActivityState.IDLE -> SensorConfig(
            accelDelay = SensorManager.SENSOR_DELAY_NORMAL,   // ~5Hz
            gpsEnabled = false,
            gpsMinTimeMs = 30_000L,
            gpsMinDistanceM = 50f,
            hrPollIntervalMs = 10_000L
        )
    }
}
