/*
 * Wraps the platform sensor and location services in one object whose streams are started and
 * stopped separately. Heart-rate readings go out through a conflated channel flow, and GPS fixes
 * go out through state flows along with a running distance total. Accelerometer handling is handed
 * to AccelerometerProcessor. The listeners fill the flows only between a start call and its stop
 * call. resetDistanceCounter clears the GPS state, the distance total and the accelerometer
 * processor in one step.
 */
package com.garvito.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Thin facade over Android sensor APIs.
 * Sensor streams are exposed as Kotlin Flows for reactive consumption.
 */
class SensorHub(private val context: Context) {

    private val androidSensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    private val locationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    // ── Accelerometer ───────────────────────────────────────────────────────

    val accel = AccelerometerProcessor(androidSensorManager)

    // ── Heart Rate ──────────────────────────────────────────────────────────

    private val _hrChannel = Channel<HrSample>(Channel.CONFLATED)
    /**
     * The conflated channel keeps only the newest unread sample, so trySend never suspends the
     * sensor callback and a slow collector misses older readings. Because the flow is backed by a
     * channel, each sample reaches only one collector.
     */
    val hrFlow: Flow<HrSample> = _hrChannel.receiveAsFlow()

    private val hrListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            if (event.sensor.type == Sensor.TYPE_HEART_RATE) {
                // The rate is truncated to an Int, so 72.9 becomes 72, and a result of 0 or below
                // is not sent.
                val bpm = event.values[0].toInt()
                if (bpm > 0) {
                    // Event timestamps are in nanoseconds, and dividing by one million gives
                    // milliseconds, so 5_000_000_000 becomes 5000.
                    _hrChannel.trySend(HrSample(event.timestamp / 1_000_000L, bpm))
                }
            }
        }
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    data class HrSample(val timestampMs: Long, val bpm: Int)

    fun startHeartRate() {
        /**
         * On a device with no heart-rate sensor this returns without registering, so hrFlow never
         * emits.
         */
        val sensor = androidSensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE)
            ?: return
        androidSensorManager.registerListener(hrListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun stopHeartRate() {
        // Unregisters hrListener from every sensor it was registered for.
        androidSensorManager.unregisterListener(hrListener)
    }

    // ── GPS ─────────────────────────────────────────────────────────────────

    data class GpsSample(
        val timestampMs: Long,
        val latitude: Double,
        val longitude: Double,
        val speedMps: Float,
        val accuracyM: Float
    )

    private val _gpsState = MutableStateFlow<GpsSample?>(null)
    val gpsFlow: StateFlow<GpsSample?> = _gpsState

    private val _gpsLocked = MutableStateFlow(false)
    val gpsLocked: StateFlow<Boolean> = _gpsLocked

    /**
     * This is the sum in metres of accepted distances between fixes, and only resetDistanceCounter
     * sets it back to zero.
     */
    private var _totalGpsDistanceM = 0.0
    val totalGpsDistanceM: Double get() = _totalGpsDistanceM
    /**
     * This is the baseline fix for the next distance step, and it is null until the first fix with
     * 50 m accuracy or better.
     */
    private var lastGpsLocation: Location? = null

    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // Only use fixes with reasonable accuracy (≤ 50m) and compute distance
            if (location.accuracy > 50f) return
            // A jump of 200 m or more is not added, but that fix still becomes the baseline below.
            // So fixes that are 250 m and then 10 m apart add only 10 m.
            lastGpsLocation?.let { prev ->
                val d = prev.distanceTo(location).toDouble()
                // Ignore unrealistic jumps (≥ 200m per update)
                if (d < 200.0) _totalGpsDistanceM += d
            }
            lastGpsLocation = location
            // Any accepted fix sets the lock. Only a disabled provider, stopGps or a reset clears
            // it; poor-accuracy fixes leave it unchanged.
            _gpsLocked.value = true
            _gpsState.value = GpsSample(
                timestampMs = location.time,
                latitude = location.latitude,
                longitude = location.longitude,
                speedMps = location.speed,
                accuracyM = location.accuracy
            )
        }

        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) { _gpsLocked.value = false }
        @Deprecated("Deprecated in Java") override fun onStatusChanged(
            provider: String?, status: Int, extras: Bundle?
        ) {}
    }

    fun startGps(minTimeMs: Long = 1000L, minDistanceM: Float = 2f) {
        // With the GPS provider off, no listener is registered and gpsLocked keeps its current
        // value.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return
        locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            minTimeMs,
            minDistanceM,
            locationListener,
            // adaptSensors calls this from a worker thread, which has no Looper of its own.
            Looper.getMainLooper()
        )
    }

    fun stopGps() {
        locationManager.removeUpdates(locationListener)
        // Cleared here because no further fixes arrive after removeUpdates.
        _gpsLocked.value = false
    }

    // ── Accelerometer ───────────────────────────────────────────────────────

    fun startAccel(delay: Int = SensorManager.SENSOR_DELAY_GAME) {
        accel.start(delay)
    }

    fun stopAccel() {
        accel.stop()
    }

    // ── Convenience ─────────────────────────────────────────────────────────

    fun resetDistanceCounter() {
        _totalGpsDistanceM = 0.0
        // Dropping the baseline makes the next accepted fix start a fresh count instead of
        // measuring from the previous session's last fix.
        lastGpsLocation = null
        _gpsState.value = null
        _gpsLocked.value = false
        accel.reset()
    }
}
