package com.garvito.sensor

/**
 * Tracks a treadmill / indoor run session without GPS.
 *
 * Distance is estimated from:
 *   distance = sum of the stride length at each step
 *
 * Stride length adapts to cadence: faster cadence = slightly shorter stride.
 * The default stride is 0.75m.
 *
 * Stride can also be calibrated from GPS pace and cadence via calibrateWithGps, which then
 * takes the place of the cadence estimate.
 */
class IndoorRunEngine {

    private var strideLengthM = 0.75f  // default treadmill stride
    private var distanceM = 0.0

    // Calibration: rolling log of (cadence, strideLengthM) pairs from GPS overlap
    private val calibrationLog = mutableListOf<Pair<Int, Float>>()

    fun onStep(cadence: Int) {
        if (cadence in 140..220 && calibrationLog.isEmpty()) {
            // Until GPS calibrates it, the stride follows cadence between 140 and 220.
            strideLengthM = strideForCadence(cadence)
        }
        distanceM += strideLengthM
    }

    fun calibrateWithGps(gpsPaceSecPerKm: Float, cadence: Int) {
        if (gpsPaceSecPerKm <= 0f || cadence <= 0) return
        val speedMs = 1000f / gpsPaceSecPerKm
        // For example, 300 s/km is 3.33 m/s, or 200 m/min. At 170 SPM that gives 1.18 m.
        val inferredStride = (speedMs * 60f) / cadence  // stride = speed / cadence rate
        if (inferredStride in 0.4f..1.5f) {
            calibrationLog.add(cadence to inferredStride)
            if (calibrationLog.size > 30) calibrationLog.removeAt(0)
            // The stride is the mean of the last 30 accepted calibrations.
            strideLengthM = calibrationLog.map { it.second }.average().toFloat()
        }
    }

    /**
     * Each step adds the stride it was taken with, so a later stride change leaves earlier steps
     * as they were.
     */
    val totalDistanceM: Double get() = distanceM

    fun getStrideLengthM() = strideLengthM

    fun reset() {
        distanceM = 0.0
        // keep strideLengthM — calibration should persist within a session
    }

    private fun strideForCadence(cadence: Int): Float {
        // Linear approximation: 0.80m @ 140 SPM, 0.60m @ 220 SPM
        val base = 0.75f
        val slope = 0.0025f
        val ref = 160
        // For example, 140 gives 0.80, 160 gives 0.75 and 220 gives 0.60. The clamp only matters
        // outside that range.
        return (base - (cadence - ref) * slope).coerceIn(0.50f, 0.95f)
    }
}
