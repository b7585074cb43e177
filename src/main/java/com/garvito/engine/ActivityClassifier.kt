package com.garvito.engine

import com.garvito.data.model.ActivityState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Classifies the user's current activity state from sensor inputs.
 *
 * Uses cadence, accelerometer variance, and GPS speed with a rolling
 * hysteresis filter to prevent state flicker at activity boundaries.
 *
 * Usage:
 *   classifier.onUpdate(cadence, magnitude, gpsSpeedMps, gpsAvailable)
 *   val state = classifier.state.collectAsState()
 */
class ActivityClassifier {

    /**
     * Callers only see a state after it has won the hysteresis count below, never the raw
     * per-update candidate.
     */
    private val _state = MutableStateFlow(ActivityState.IDLE)
    val state: StateFlow<ActivityState> = _state

    // ── Thresholds ──────────────────────────────────────────────────────────

    // Outdoor running
    private val RUNNING_CADENCE_MIN = 140
    private val RUNNING_GPS_MPS_MIN = 1.8f  // ~6.5 km/h

    // Walking / indoor pacing
    private val WALKING_CADENCE_MIN = 60
    private val WALKING_GPS_MPS_MAX = 1.8f  // below this = walking, not running

    private val STATION_VARIANCE_MIN = 35.0f  // magnitude variance at or above this → station
    private val REST_VARIANCE_MAX = 4.0f       // barely moving

    // Rolling average windows
    private val cadenceAvg = RollingAverageInt(window = 6)
    private val speedAvg = RollingAverageFloat(window = 4)
    private val magnitudeVariance = RollingVarianceFloat(window = 30)

    // Hysteresis: need HYSTERESIS consecutive same-state readings before switching
    private val HYSTERESIS = 6
    private var candidateState = ActivityState.IDLE
    private var candidateCount = 0

    // ── Public API ───────────────────────────────────────────────────────────

    fun onUpdate(
        cadence: Int,
        magnitude: Float,
        gpsSpeedMps: Float,
        gpsAvailable: Boolean
    ) {
        cadenceAvg.add(cadence)
        speedAvg.add(gpsSpeedMps)
        magnitudeVariance.add(magnitude)

        // Classification uses the smoothed values, so a single spiky reading cannot on its own
        // change the candidate.
        val smoothCadence = cadenceAvg.value
        val smoothSpeed = speedAvg.value
        val variance = magnitudeVariance.value

        val candidate = classify(smoothCadence, smoothSpeed, variance, gpsAvailable)

        // A switch needs HYSTERESIS identical candidates in a row. A differing reading restarts
        // the count at 1, so the sixth consecutive match publishes the new state.
        if (candidate == candidateState) {
            candidateCount++
            if (candidateCount >= HYSTERESIS && candidate != _state.value) {
                _state.value = candidate
            }
        } else {
            candidateState = candidate
            candidateCount = 1
        }
    }

    fun forceState(state: ActivityState) {
        _state.value = state
        candidateState = state
        // Setting the count to HYSTERESIS keeps the forced state through matching readings. Six
        // consecutive differing readings still replace it.
        candidateCount = HYSTERESIS
    }

    /**
     * The rolling windows are not cleared, so the next classifications still average in earlier
     * samples.
     */
    fun reset() {
        _state.value = ActivityState.IDLE
        candidateState = ActivityState.IDLE
        candidateCount = 0
    }

    // ── Classification logic ─────────────────────────────────────────────────

    private fun classify(
        cadence: Int,
        gpsSpeedMps: Float,
        accelVariance: Float,
        gpsAvailable: Boolean
    ): ActivityState {
        // The first matching branch wins, so order matters. With GPS on, speed 2.0 m/s and cadence
        // 120 gives WALKING through the cadence branch. With GPS on, speed 0.3 m/s and cadence 150
        // gives RUNNING_INDOOR.
        return when {
            // High GPS speed + high cadence = outdoor running
            gpsAvailable && gpsSpeedMps >= RUNNING_GPS_MPS_MIN
                    && cadence >= RUNNING_CADENCE_MIN ->
                ActivityState.RUNNING_OUTDOOR

            // Walking speed on GPS
            gpsAvailable && gpsSpeedMps in 0.5f..WALKING_GPS_MPS_MAX ->
                ActivityState.WALKING

            // High cadence without GPS = indoor running
            cadence >= RUNNING_CADENCE_MIN ->
                ActivityState.RUNNING_INDOOR

            // Moderate cadence, no GPS = walking
            cadence in WALKING_CADENCE_MIN until RUNNING_CADENCE_MIN ->
                ActivityState.WALKING

            // Stationary with high accel variance = likely pacing / intervals
            accelVariance >= STATION_VARIANCE_MIN && cadence < WALKING_CADENCE_MIN ->
                ActivityState.STATION

            // Low variance = rest
            accelVariance <= REST_VARIANCE_MAX ->
                ActivityState.IDLE

            else -> ActivityState.REST
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private class RollingAverageInt(private val window: Int) {
        private val buf = IntArray(window)
        private var idx = 0
        private var count = 0
        /**
         * Writes wrap around the buffer, so it holds the latest `window` values. Until it fills,
         * only the first `count` slots are read.
         */
        fun add(v: Int) { buf[idx++ % window] = v; if (count < window) count++ }
        /**
         * Integer division truncates. For example, six readings summing to 899 give 149, not
         * 149.8.
         */
        val value: Int get() = if (count == 0) 0 else buf.take(count).sum() / count
    }

    private class RollingAverageFloat(private val window: Int) {
        private val buf = FloatArray(window)
        private var idx = 0
        private var count = 0
        fun add(v: Float) { buf[idx++ % window] = v; if (count < window) count++ }
        val value: Float get() = if (count == 0) 0f else buf.take(count).sum() / count
    }

    private class RollingVarianceFloat(private val window: Int) {
        private val buf = FloatArray(window)
        private var idx = 0
        private var count = 0
        fun add(v: Float) { buf[idx++ % window] = v; if (count < window) count++ }
        val value: Float
            get() {
                // This is the population variance (divided by count). With fewer than two samples
                // it is 0, which falls in the IDLE band.
                if (count < 2) return 0f
                val mean = buf.take(count).sum() / count
                val variance = buf.take(count).sumOf { ((it - mean) * (it - mean)).toDouble() } / count
                return variance.toFloat()
            }
    }
}
