package com.garvito.sensor

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SensorHubTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val hub = SensorHub(app).apply {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        startGps()
    }
    private var fixes = 0

    /** A fix [northM] metres north of the first, with this accuracy. */
    private fun fix(northM: Double, accuracyM: Float = 5f) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.5 + northM / 111_250.0
            longitude = 13.4
            accuracy = accuracyM
            time = ++fixes * 5_000L
            elapsedRealtimeNanos = time * 1_000_000
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun inaccurateFixesAreDroppedAndDoNotMoveTheOrigin() {
        fix(-30.0, accuracyM = 60f)
        assertFalse(hub.gpsLocked.value)
        fix(0.0)
        fix(100.0, accuracyM = 51f)
        fix(40.0)
        assertEquals(40.0, hub.totalGpsDistanceM, 0.5)
    }

    @Test fun aJumpOf200mIsNotCountedButMovesTheOrigin() {
        fix(0.0)
        fix(250.0)
        fix(260.0)
        assertEquals(10.0, hub.totalGpsDistanceM, 0.5)
    }
}
