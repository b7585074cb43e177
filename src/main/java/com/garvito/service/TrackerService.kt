/*
 * Runs a tracking session as a foreground service driven by intent actions. START resets and
 * starts the SensorHub streams and the workout, STOP halts them and ends the service, and
 * MARK_STATION forces the classifier and workout into the station state. Each accelerometer sample
 * is combined with the latest GPS snapshot and heart rate and fed to the app's classifier. The
 * workout manager then gets that state plus the GPS distance gained since the previous sample.
 * When the classified state changes, sensor rates are reconfigured from the battery optimizer and
 * the notification text changes.
 */
package com.garvito.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.garvito.MainActivity
import com.garvito.GarvitoApp
import com.garvito.data.model.ActivityState
import com.garvito.sensor.SensorHub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Foreground service that hosts the entire tracking session.
 * Manages: WorkoutManager, activity state machine, battery optimizer.
 * Also keeps the process alive during workout recording.
 */
class TrackerService : Service() {

    /**
     * onStartCommand matches these action strings, and startForeground and updateNotification
     * share NOTIF_ID so that only one notification is shown.
     */
    companion object {
        const val ACTION_START = "com.garvito.action.START"
        const val ACTION_STOP = "com.garvito.action.STOP"
        const val ACTION_MARK_STATION = "com.garvito.action.MARK_STATION"
        const val NOTIF_ID = 1
        const val NOTIF_CHANNEL_ID = "garvito_tracker"
    }

    private lateinit var sensorHub: SensorHub
    /**
     * Both collectors launched in startTracking run here on Dispatchers.Default, and cancelling
     * this scope in onDestroy ends them together.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Default + Job())

    // Last state the sensors were configured for
    @Volatile
    private var lastConfiguredState: ActivityState? = null

    /**
     * The classifier, the workout manager and the battery optimizer are reached through the
     * application object rather than owned by this service.
     */
    private val app: GarvitoApp
        get() = applicationContext as GarvitoApp


    // Track GPS distance to pass incremental deltas
    @Volatile
    private var lastGpsTotalM = 0.0

    override fun onCreate() {
        super.onCreate()
        // The channel must exist before startForeground posts a notification on it, so it is
        // created here before any command arrives.
        createNotificationChannel()
        sensorHub = SensorHub(applicationContext)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart delivers a null intent, which matches no action and leaves tracking
        // stopped until a new START arrives.
        when (intent?.action) {
            ACTION_START -> startTracking()
            ACTION_STOP -> stopTracking()
            ACTION_MARK_STATION -> {
                // Held by the classifier too, so the next sample does not switch straight back
                app.classifier.forceState(ActivityState.STATION)
                app.workoutManager.markStation()
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    // ── Tracking start ──────────────────────────────────────────────────────

    private fun startTracking() {
        // The service is promoted to the foreground before any sensor starts. Its placeholder text
        // is replaced once updateNotification runs.
        startForeground(NOTIF_ID, buildNotification("Tracking…"))

        // GPS distance, baseline, lock and accelerometer state are cleared before the streams
        // start, so the session counts from zero.
        sensorHub.resetDistanceCounter()
        app.classifier.reset()

        // Start data streams
        sensorHub.startHeartRate()
        sensorHub.startGps(minTimeMs = 1000L, minDistanceM = 2f)
        // The accelerometer starts at the game-rate default until adaptSensors applies the battery
        // optimizer's delay.
        sensorHub.startAccel()

        // Start workout recording
        app.workoutManager.start()

        // Keep the latest heart rate for the workout updates below
        sensorHub.hrFlow.onEach { sample ->
            lastHr = sample.bpm
        }.launchIn(serviceScope)

        // Feed accelerometer data into classifier + workout
        sensorHub.accel.flow.onEach { sample ->
            val gpsSpeed = sensorHub.gpsFlow.value?.speedMps ?: 0f
            // gpsSpeed comes from the last accepted fix however old it is, or 0 before any fix.
            // gpsAvailable says whether a fix has arrived since GPS last started.
            val gpsAvailable = sensorHub.gpsLocked.value

            // Classifier update
            app.classifier.onUpdate(
                cadence = sample.cadence,
                magnitude = sample.magnitude,
                gpsSpeedMps = gpsSpeed,
                gpsAvailable = gpsAvailable
            )

            val state = app.classifier.state.value
            val totalGpsDist = sensorHub.totalGpsDistanceM
            // Turns the running total into a per-sample increment: a total of 120.0 m after 100.0
            // m gives 20.0 m, and 0.0 when no fix was accepted in between.
            val gpsDelta = totalGpsDist - lastGpsTotalM
            lastGpsTotalM = totalGpsDist

            // Update workout
            app.workoutManager.onSensorUpdate(
                state = state,
                gpsDeltaM = gpsDelta,
                gpsSpeedMps = gpsSpeed,
                heartRate = lastHr,
                stepDetected = sample.stepDetected,
                cadence = sample.cadence,
                gpsLocked = gpsAvailable
            )

            // Adapt sensors if state changed
            if (state != lastConfiguredState) {
                // lastConfiguredState starts as null, so the first sample always configures the
                // sensors. This runs on a Default worker thread.
                adaptSensors(state)
                lastConfiguredState = state
                updateNotification(state)
            }
        }.launchIn(serviceScope)
    }

    private fun stopTracking() {
        // The collectors in serviceScope are not cancelled here; they end when onDestroy cancels
        // the scope.
        app.workoutManager.stop()
        sensorHub.stopAccel()
        sensorHub.stopHeartRate()
        sensorHub.stopGps()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    // ── Sensor adaptation ───────────────────────────────────────────────────

    private fun adaptSensors(state: ActivityState) {
        val config = app.batteryOptimizer.configForState(state)
        sensorHub.stopAccel()
        sensorHub.startAccel(config.accelDelay)

        if (config.gpsEnabled) {
            // Removing the old registration before requesting again swaps in the new interval and
            // distance. stopGps also clears gpsLocked, so gpsAvailable reads false until the next
            // accepted fix.
            sensorHub.stopGps()
            sensorHub.startGps(config.gpsMinTimeMs, config.gpsMinDistanceM)
        } else {
            // With GPS disabled, gpsFlow keeps its last fix, so the accelerometer loop keeps
            // passing that speed while gpsLocked is false.
            sensorHub.stopGps()
        }
    }

    // ── Notification ────────────────────────────────────────────────────────

    private fun buildNotification(text: String): Notification {
        val mainIntent = Intent(this, MainActivity::class.java)
        // An immutable pending intent with request code 0, so tapping the notification opens
        // MainActivity.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE
        )
        return NotificationCompat.Builder(this, NOTIF_CHANNEL_ID)
            .setContentTitle("GARVITO")
            .setContentText(text)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setCategory(NotificationCompat.CATEGORY_WORKOUT)
            .build()
    }

    private fun updateNotification(state: ActivityState) {
        // A when expression must be exhaustive, so adding an ActivityState value requires a new
        // label here.
        val stateLabel = when (state) {
            ActivityState.RUNNING_OUTDOOR -> "Running (outdoor)"
            ActivityState.RUNNING_INDOOR -> "Running (indoor)"
            ActivityState.WALKING -> "Walking"
            ActivityState.STATION -> "Station"
            ActivityState.REST -> "Rest"
            ActivityState.IDLE -> "Idle"
        }
        val nm = getSystemService(NotificationManager::class.java)
        // Posting under the same NOTIF_ID replaces the foreground notification instead of adding a
        // second one.
        nm.notify(NOTIF_ID, buildNotification(stateLabel))
    }

    private fun createNotificationChannel() {
        // Low importance posts without sound, and creating a channel with the same ID again does
        // not add a second channel.
        val channel = NotificationChannel(
            NOTIF_CHANNEL_ID,
            "Workout Tracker",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Active workout tracking notification"
        }
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }

    // Latest heart rate reading, written by the HR collector
    @Volatile
    private var lastHr: Int = 0

    override fun onDestroy() {
        // Cancelling the scope stops the heart-rate and accelerometer collectors. Only
        // stopTracking unregisters the sensors themselves.
        serviceScope.cancel()
        super.onDestroy()
    }
}
