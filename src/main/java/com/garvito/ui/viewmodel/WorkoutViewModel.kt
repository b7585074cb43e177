/*
 * Exposes workout tracking state to the UI and turns button actions into commands for
 * TrackerService. State is read from the application's workoutManager and repository, and the
 * derived flows stay active while observed plus five seconds after the last observer leaves.
 * Commands are not applied here; they go to the service as intents, and their effects return
 * through workoutState.
 */
package com.garvito.ui.viewmodel

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.garvito.GarvitoApp
import com.garvito.data.model.Segment
import com.garvito.data.model.Workout
import com.garvito.engine.WorkoutManager
import com.garvito.service.TrackerService
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class WorkoutViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast throws ClassCastException unless the manifest declares GarvitoApp as the
     * application class.
     */
    private val app = application as GarvitoApp

    /**
     * Passed through as the shared instance, not re-scoped to viewModelScope.
     */
    val workoutState: StateFlow<WorkoutManager.WorkoutState> = app.workoutManager.workoutState

    /**
     * Reads false until collection starts, then follows the gpsLocked field of each state.
     */
    val gpsLocked: StateFlow<Boolean> = workoutState
        .map { it.gpsLocked }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // Most recent workout that has already ended
    val lastWorkout: StateFlow<Workout?> = app.repository.allWorkoutsFlow()
        .map { workouts -> workouts.firstOrNull { it.endTime != null } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    // Segments of the current workout; empty while no workout id is set
    val segments: StateFlow<List<Segment>> = workoutState
        .flatMapLatest { ws ->
            if (ws.workoutId > 0) app.repository.segmentsForWorkoutFlow(ws.workoutId)
            else flowOf(emptyList())
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun startWorkout() {
        // Start, stop and mark differ only in the intent action, which TrackerService handles.
        getApplication<Application>().startService(
            Intent(getApplication(), TrackerService::class.java).apply {
                action = TrackerService.ACTION_START
            }
        )
    }

    fun stopWorkout() {
        // Sends the stop intent without checking here whether a workout is running.
        getApplication<Application>().startService(
            Intent(getApplication(), TrackerService::class.java).apply {
                action = TrackerService.ACTION_STOP
            }
        )
    }

    fun markStation() {
        // Marks a station by intent only, with no check here that a workout is active.
        getApplication<Application>().startService(
            Intent(getApplication(), TrackerService::class.java).apply {
                action = TrackerService.ACTION_MARK_STATION
            }
        )
    }
}
