package com.garvito.sensor

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlin.math.sqrt

/**
 * Processes raw accelerometer samples into:
 *   - step detection (threshold crossing in filtered signal)
 *   - cadence calculation (steps per minute, rolling window)
 *   - acceleration magnitude
 *
 * Algorithm overview:
 *   1. Low-pass filter the X/Y/Z vector magnitude to remove high-freq noise
 *   2. Step detection: the filtered signal rises from below VALLEY_THRESHOLD
 *      to at least PEAK_THRESHOLD, at least 200 ms after the last step
 *   3. Cadence: count steps in a rolling 10s window, scale to SPM
 */
class AccelerometerProcessor(
    private val sensorManager: SensorManager
) : SensorEventListener {

    // ── Output stream ────────────────────────────────────────────────────────

    data class Sample(
        val timestampMs: Long,
        val magnitude: Float,       // acceleration magnitude after filtering
        val stepDetected: Boolean,
        val cadence: Int            // running cadence SPM (0 if insufficient data)
    )

    /**
     * CONFLATED keeps only the newest Sample and trySend never suspends the sensor callback. A
     * slow collector can therefore miss a sample whose stepDetected is true.
     */
    private val _channel = Channel<Sample>(Channel.CONFLATED)
    val flow: Flow<Sample> = _channel.receiveAsFlow()

    // ── Step detection state ─────────────────────────────────────────────────

    // True from a peak until the signal drops below the valley. It starts true, so the first step
    // also needs a drop below the valley.
    private var pastPeak = true
    private var _totalSteps = 0L
    val totalSteps: Long get() = _totalSteps

    // Tune these thresholds for different devices / running styles if needed
    private val PEAK_THRESHOLD = 12.5f   // m/s² — body impact spike
    private val VALLEY_THRESHOLD = 9.0f  // below gravity — push-off

    // Low-pass filter coefficient: 0 = no filtering, closer to 1 = heavier smoothing
    private val LPF_ALPHA = 0.85f
    private var filteredMag = 9.81f

    // Step timestamps, trimmed to the last 15s
    private val stepTimestamps = ArrayDeque<Long>()

    // ── Lifecycle ────────────────────────────────────────────────────────────

    private var registered = false

    fun start(delay: Int = SensorManager.SENSOR_DELAY_GAME) {
        // Repeated start calls are no-ops. Without an accelerometer this returns silently and
        // `registered` stays false.
        if (registered) return
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            ?: return // no accelerometer
        sensorManager.registerListener(this, sensor, delay)
        registered = true
    }

    fun stop() {
        if (!registered) return
        sensorManager.unregisterListener(this)
        registered = false
    }

    /**
     * The listener registration is left unchanged.
     */
    fun reset() {
        _totalSteps = 0L
        stepTimestamps.clear()
        filteredMag = 9.81f
        pastPeak = true
    }

    // ── SensorEventListener ──────────────────────────────────────────────────

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type != Sensor.TYPE_ACCELEROMETER) return

        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]

        // At rest this is gravity, about 9.81 m/s², so the thresholds sit on either side of it.
        val rawMag = sqrt(x * x + y * y + z * z)

        // Low-pass filter on magnitude signal
        filteredMag = LPF_ALPHA * filteredMag + (1f - LPF_ALPHA) * rawMag

        // SensorEvent.timestamp is in nanoseconds.
        val nowMs = event.timestamp / 1_000_000L
        val stepDetected = detectStep(filteredMag, nowMs)
        val cadence = computeCadence(nowMs)

        _channel.trySend(Sample(nowMs, filteredMag, stepDetected, cadence))
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    // ── Private helpers ──────────────────────────────────────────────────────

    private fun detectStep(magnitude: Float, timestampMs: Long): Boolean {
        // Gate: minimum ms between steps (max 300 SPM)
        val minInterval = 200L
        val lastStep = stepTimestamps.lastOrNull() ?: 0L
        // When no step is recorded, the last step counts as time 0. This early return also skips
        // the pastPeak updates for 200 ms after each step.
        if (timestampMs - lastStep < minInterval) return false

        // Detect rising edge past peak threshold, over as many samples as the rise takes
        val cross = !pastPeak && magnitude >= PEAK_THRESHOLD

        // Set at a peak, cleared when the signal drops back below the valley
        if (magnitude >= PEAK_THRESHOLD) pastPeak = true
        if (magnitude < VALLEY_THRESHOLD) pastPeak = false

        // A step needs the signal to have dropped below 9.0 since the last peak, then reach 12.5.
        if (cross) {
            _totalSteps++
            stepTimestamps.addLast(timestampMs)

            // Trim window
            val cutoff = timestampMs - 15_000L
            // History is kept for 15 s, longer than the 10 s cadence window. It is trimmed only
            // when a new step arrives.
            while (stepTimestamps.isNotEmpty() && stepTimestamps.first() < cutoff) {
                stepTimestamps.removeFirst()
            }
        }

        return cross
    }

    private fun computeCadence(nowMs: Long): Int {
        if (stepTimestamps.size < 2) return 0
        val windowMs = 10_000L  // 10s rolling window
        val windowStart = nowMs - windowMs
        val stepsInWindow = stepTimestamps.count { it >= windowStart }
        // Steps in the last 10 s times 6 gives steps per minute in steps of 6. For example, 27
        // steps give 162 SPM. Once steps stop, it drops to 0 after 10 s.
        return ((stepsInWindow.toLong() * 60_000L) / windowMs).toInt()
    }
}
