package com.garvito.sensor

import org.junit.Assert.assertEquals
import org.junit.Test

class IndoorRunEngineTest {
    private val engine = IndoorRunEngine()

    @Test fun strideFollowsCadenceInsideTheRunningBand() {
        assertEquals(0.75f, engine.getStrideLengthM(), 1e-6f)
        engine.onStep(140)
        assertEquals(0.80f, engine.getStrideLengthM(), 1e-6f)
        engine.onStep(220)
        assertEquals(0.60f, engine.getStrideLengthM(), 1e-6f)
        engine.onStep(100) // outside 140..220: the stride stays
        assertEquals(0.60f, engine.getStrideLengthM(), 1e-6f)
        assertEquals(0.80 + 0.60 + 0.60, engine.totalDistanceM, 1e-6) // each step at its own stride
    }

    @Test fun gpsCalibrationAveragesThePlausibleStrides() {
        engine.calibrateWithGps(300f, 170) // 3.33 m/s at 170 spm: 1.176 m
        assertEquals(1.1765f, engine.getStrideLengthM(), 1e-4f)
        engine.calibrateWithGps(400f, 150) // 2.5 m/s at 150 spm: 1.0 m
        assertEquals((1.1765f + 1.0f) / 2, engine.getStrideLengthM(), 1e-4f)
        engine.calibrateWithGps(100f, 60) // 10 m a step is no stride
        engine.calibrateWithGps(0f, 170)
        assertEquals((1.1765f + 1.0f) / 2, engine.getStrideLengthM(), 1e-4f)
        engine.onStep(170) // indoors, the calibrated stride stays
        assertEquals((1.1765f + 1.0f) / 2, engine.getStrideLengthM(), 1e-4f)
    }
}
