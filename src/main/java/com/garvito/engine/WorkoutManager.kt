package com.garvito.engine

import com.garvito.data.model.ActivityState
import com.garvito.data.repository.WorkoutRepository
import com.garvito.sensor.IndoorRunEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The state machine that drives a workout.
 *
 * Manages segment transitions (RUNNING_INDOOR ↔ RUNNING_OUTDOOR ↔ STATION) and persists
 * them via WorkoutRepository.
 */
class WorkoutManager(
    private val repository: WorkoutRepository,
    private val indoorRunEngine: IndoorRunEngine,
    private val scope: CoroutineScope,
) {

    data class WorkoutState(
        val isActive: Boolean = false,
        val workoutId: Long = -1,
        val elapsedMs: Long = 0L,
        val totalDistanceM: Double = 0.0,
        val currentPaceSecPerKm: Double = 0.0,
        val currentActivity: ActivityState = ActivityState.IDLE,
        val segmentIndex: Int = 0,
        val currentHeartRate: Int = 0,
        val gpsLocked: Boolean = false,
        val vo2Estimate: Double = 0.0,
        val trainingLoad: Double = 0.0,
    )

    private val _workoutState = MutableStateFlow(WorkoutState())
    val workoutState: StateFlow<WorkoutState> = _workoutState

    private var workoutId: Long = -1
    private var workoutStartMs: Long = 0L
    private var currentSegmentId: Long = -1
    private var currentSegmentType: ActivityState = ActivityState.IDLE
    private var currentSegmentStart: Long = 0L
    private var segmentDistanceM: Double = 0.0
    private var hrReadings = mutableListOf<Int>()
    private var tickJob: Job? = null
    private val segmentLock = Mutex()

    /** Start, stop and transitions run one at a time, in the order they were called. */
    private fun launchInOrder(block: suspend () -> Unit) =
        scope.launch(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { segmentLock.withLock { block() } }

    fun start() {
        launchInOrder {
            workoutId = repository.startWorkout()
            workoutStartMs = System.currentTimeMillis()
            indoorRunEngine.reset()
            currentSegmentType = ActivityState.RUNNING_OUTDOOR
            currentSegmentStart = workoutStartMs
            segmentDistanceM = 0.0
            hrReadings.clear()
            currentSegmentId = repository.openSegment(workoutId, currentSegmentType.name)
            // Replacing the whole state resets distance, elapsed time and segment index to zero.
            _workoutState.value = WorkoutState(isActive = true, workoutId = workoutId)
            startElapsedTicker()
        }
    }

    fun stop() {
        // Cancelling first freezes elapsedMs before the final segment is closed.
        tickJob?.cancel()
        launchInOrder {
            closeCurrentSegment()
            val total = _workoutState.value.totalDistanceM
            repository.finishWorkout(workoutId, total)
            _workoutState.update { it.copy(isActive = false) }
        }
    }

    /**
     * Called with the freshest sensor snapshot. Synchronized, as the transitions that read and reset
     * the segment's distance and heart rate run on another thread.
     */
    @Synchronized
    fun onSensorUpdate(
        state: ActivityState,
        gpsDeltaM: Double,
        gpsSpeedMps: Float,
        heartRate: Int,
        stepDetected: Boolean,
        cadence: Int,
        gpsLocked: Boolean,
    ) {
        // Updates are dropped until start's coroutine publishes isActive, and again after stop.
        if (!_workoutState.value.isActive) return

        if (stepDetected) indoorRunEngine.onStep(cadence)

        // Distance accumulation
        val distIncrement = if (gpsLocked && gpsDeltaM > 0) gpsDeltaM
            else if (state == ActivityState.RUNNING_INDOOR && stepDetected) indoorRunEngine.getStrideLengthM().toDouble()
            else 0.0

        segmentDistanceM += distIncrement
        val newTotal = _workoutState.value.totalDistanceM + distIncrement

        if (heartRate > 0) {
            hrReadings.add(heartRate)
            // Keep only the last 120 readings
            if (hrReadings.size > 120) hrReadings.removeAt(0)
        }

        // 1000 / m/s gives seconds per km, e.g. 4 m/s gives 250 s/km. Below 0.5 m/s the last pace
        // is kept.
        val pace = if (gpsSpeedMps > 0.5f) 1000.0 / gpsSpeedMps else _workoutState.value.currentPaceSecPerKm

        // Calibrate indoor stride against GPS when we have a fix
        if (gpsLocked && gpsSpeedMps > 0.5f && cadence > 0) {
            indoorRunEngine.calibrateWithGps(1000f / gpsSpeedMps, cadence)
        }

        // Detect activity transition
        switchSegment(state)

        // An empty list averages to NaN, so no readings yet yields 0.
        val avgHr = hrReadings.average().takeIf { it.isFinite() }?.toInt() ?: 0
        val vo2 = estimateVo2(avgHr)
        val trimp = estimateTrainingLoad(_workoutState.value.elapsedMs, avgHr)

        _workoutState.update { it.copy(
            totalDistanceM = newTotal,
            currentPaceSecPerKm = pace,
            currentActivity = state,
            currentHeartRate = heartRate,
            gpsLocked = gpsLocked,
            vo2Estimate = vo2,
            trainingLoad = trimp,
        ) }
    }

    /** Switches to a station segment unless already in one. */
    fun markStation() {
        // Checks the published activity, which can differ from currentSegmentType.
        if (_workoutState.value.currentActivity == ActivityState.STATION) return
        switchSegment(ActivityState.STATION)
    }

    /** Asks once for each change of type; the transitions then run in the order asked. */
    @Synchronized
    private fun switchSegment(state: ActivityState) {
        if (state == currentSegmentType) return
        currentSegmentType = state
        launchInOrder { transitionTo(state) }
    }

    private suspend fun transitionTo(newState: ActivityState) {
        // A change asked for before stop ran opens nothing once the workout has ended.
        if (!_workoutState.value.isActive) return
        closeCurrentSegment()
        currentSegmentStart = System.currentTimeMillis()
        currentSegmentId = repository.openSegment(workoutId, newState.name)
        _workoutState.update { it.copy(
            currentActivity = newState,
            segmentIndex = it.segmentIndex + 1
        ) }
    }

    private suspend fun closeCurrentSegment() {
        // -1 marks no open segment, so a second close is a no-op.
        if (currentSegmentId < 0) return
        val end = System.currentTimeMillis()
        val durationMs = end - currentSegmentStart
        // Read and reset together, so a sample that lands while the row is written counts toward
        // the next segment.
        val (distanceM, avgHr) = synchronized(this) {
            (segmentDistanceM to (hrReadings.average().takeIf { it.isFinite() }?.toInt() ?: 0)).also {
                segmentDistanceM = 0.0
                // Heart rate readings are per segment, so the rolling average restarts with each new
                // segment.
                hrReadings.clear()
            }
        }
        // Seconds per km over the whole segment, e.g. 300 s over 1200 m gives 250 s/km. A segment
        // with no distance reports 0.
        val pace = if (distanceM > 0) (durationMs / 1000.0) / (distanceM / 1000.0) else 0.0
        repository.closeSegment(currentSegmentId, end, distanceM, pace, avgHr)
        currentSegmentId = -1
    }

    private fun startElapsedTicker() {
        tickJob = scope.launch {
            while (true) {
                delay(1000)
                _workoutState.update { it.copy(
                    elapsedMs = System.currentTimeMillis() - workoutStartMs
                ) }
            }
        }
    }

    private fun estimateVo2(avgHr: Int): Double {
        if (avgHr <= 0) return 0.0
        val hrMax = 200.0
        val hrRest = 60.0
        // Any positive average gives the same value: (200 / 60) * 15 = 50.0.
        return (hrMax / hrRest) * 15.0  // Ratio of assumed max to resting heart rate
    }

    private fun estimateTrainingLoad(durationMs: Long, avgHr: Int): Double {
        if (avgHr <= 0 || durationMs <= 0) return 0.0
        val durationMin = durationMs / 60_000.0
        val hrMax = 200.0
        val hrRest = 60.0
        // Example: avgHr 130 gives (130 - 60) / 140 = 0.5, so 30 minutes gives 30 * 0.5 * 1.92 =
        // 28.8.
        val hrReserve = (avgHr - hrRest) / (hrMax - hrRest)
        return durationMin * hrReserve * 1.92
    }

    /**
     * The type of the segment last asked for, whose row a queued transition may not have written
     * yet.
     */
    fun getCurrentActivity(): ActivityState = currentSegmentType
}
