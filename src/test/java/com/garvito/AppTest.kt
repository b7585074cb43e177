package com.garvito

import android.Manifest
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import com.garvito.data.local.GarvitoDatabase
import com.garvito.data.model.ActivityState
import com.garvito.data.model.Segment
import com.garvito.service.TrackerService
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/**
 * Robolectric keeps statics between tests, while each test has an application of its own: the
 * singletons that hold an application or its database are cleared, as a new process would have them.
 */
class FreshStatics : ExternalResource() {
    override fun before() {
        clear(GarvitoDatabase::class.java, "INSTANCE")
        clear(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance")
        clear(WorkManagerImpl::class.java, "sDefaultInstance")
    }

    private fun clear(type: Class<*>, field: String) =
        type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
}

/** The app from its launcher, with the service that its intents start, fed by shadowed sensors. */
abstract class AppTest {
    @get:Rule(order = 0) val freshStatics = FreshStatics()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    val app: GarvitoApp get() = ApplicationProvider.getApplicationContext()
    val state get() = app.workoutManager.workoutState.value
    private val sensors get() = app.getSystemService(SensorManager::class.java)
    private var controller: ServiceController<TrackerService>? = null
    private var startId = 0
    private var sensorMs = 10_000L
    private var fixes = 0

    @Before fun grantSensorsAndGps() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BODY_SENSORS)
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE))
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    fun await(condition: () -> Boolean) = compose.waitUntil(10_000, condition)

    /**
     * Taps a control, scrolled into view first where its screen scrolls, then hands the intent it
     * started to the service as Android would.
     */
    fun tapForService(text: String): TrackerService {
        if (compose.onAllNodes(hasText(text) and hasAnyAncestor(hasScrollAction())).fetchSemanticsNodes().isNotEmpty()) {
            compose.onNodeWithText(text).performScrollTo()
        }
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
        val intent = shadowOf(app).nextStartedService
        val service = controller?.withIntent(intent)
            ?: Robolectric.buildService(TrackerService::class.java, intent).create().also { controller = it }
        return service.startCommand(0, ++startId).get()
    }

    fun startWorkout(): TrackerService = tapForService("START").also { await { state.isActive } }

    /** Brings an item of the screen's scrolling list into view, where the list composes it. */
    fun scrollTo(text: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    fun exists(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * RUNNING_OUTDOOR, then a STATION segment by MARK STATION that the next sample brings the
     * distance of two GPS fixes; the distance is returned.
     */
    fun stationWorkout(): Double {
        startWorkout()
        val gpsM = gpsFix(52.5).distanceTo(gpsFix(52.5009)).toDouble()
        tapForService("MARK STATION")
        await { segments().last().type == ActivityState.STATION.name }
        accel(9.81f)
        await { state.totalDistanceM > 0 }
        return gpsM
    }

    fun segments(): List<Segment> = runBlocking { app.database.segmentDao().getForWorkout(state.workoutId) }

    /** One accelerometer sample of this magnitude, 100 ms after the last, given time to be read. */
    fun accel(magnitude: Float) {
        sensorMs += 100
        val sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(0f, 0f, magnitude))
                .setTimestamp(sensorMs * 1_000_000).build()
        )
        Thread.sleep(10)
    }

    /** A spike and three low samples: one step every 400 ms, 150 steps a minute. */
    fun stride() {
        accel(45f)
        repeat(3) { accel(0f) }
    }

    fun gpsFix(latitude: Double): Location = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        longitude = 13.4
        accuracy = 5f
        time = ++fixes * 5_000L
        elapsedRealtimeNanos = time * 1_000_000
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(this)
        compose.waitForIdle()
    }
}
