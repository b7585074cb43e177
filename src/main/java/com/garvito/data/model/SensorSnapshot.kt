/*
 * One timestamped reading of heart rate, acceleration, GPS position and speed, and cadence;
 * magnitude defaults to 9.81, near standard gravity.
 */
package com.garvito.data.model

data class SensorSnapshot(
    val timestampMs: Long = System.currentTimeMillis(),
    val heartRate: Int = 0,
    val accelX: Float = 0f,
    val accelY: Float = 0f,
    val accelZ: Float = 0f,
    val accelMagnitude: Float = 9.81f,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val gpsSpeedMps: Float = 0f,
    val gpsAccuracyM: Float = 999f,
    val cadence: Int = 0,
    val stepDetected: Boolean = false
)
