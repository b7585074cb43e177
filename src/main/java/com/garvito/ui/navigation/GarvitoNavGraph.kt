/*
 * Picks the workout screen to show from a locally held screen value, which changes in two ways:
 * through the callbacks passed to each screen, and through a LaunchedEffect that follows the view
 * model's workout state. While a workout is active, the effect maps station or rest activity to
 * the station screen and any other activity to the run screen. When no workout is active it leaves
 * the screen alone, so the summary and settings screens stay up.
 */
package com.garvito.ui.navigation

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState

import com.garvito.data.model.ActivityState
import com.garvito.ui.screen.ActiveRunScreen
import com.garvito.ui.screen.ActiveStationScreen
import com.garvito.ui.screen.BatterySettingsScreen
import com.garvito.ui.screen.LauncherScreen
import com.garvito.ui.screen.SummaryScreen
import com.garvito.ui.viewmodel.WorkoutViewModel

/**
 * State-based navigation between the workout screens.
 */
@Composable
fun GarvitoNavGraph(viewModel: WorkoutViewModel) {
    // Held with remember only, so it starts at LAUNCHER each time this composable enters
    // composition.
    var currentScreen by remember { mutableStateOf(Screen.LAUNCHER) }
    val workoutState by viewModel.workoutState.collectAsState()

    // React to activity state changes to switch between run and station views
    LaunchedEffect(workoutState.currentActivity, workoutState.isActive) {
        // The effect reruns only when one of its two keys changes. Setting the screen by hand
        // while the keys stay the same, as onBackToRun does, is not undone.
        if (workoutState.isActive) {
            // For example, REST leads to ACTIVE_STATION, and any other activity leads to
            // ACTIVE_RUN.
            currentScreen = when (workoutState.currentActivity) {
                ActivityState.STATION,
                ActivityState.REST -> Screen.ACTIVE_STATION
                else -> Screen.ACTIVE_RUN
            }
        }
    }

    // The incoming screen slides in from the right by its full width while the outgoing one slides
    // out to the left.
    AnimatedContent(
        targetState = currentScreen,
        transitionSpec = {
            slideInHorizontally { it } + fadeIn() togetherWith
            slideOutHorizontally { -it } + fadeOut()
        },
        label = "nav_transition"
    ) { screen ->
        when (screen) {
            Screen.LAUNCHER -> LauncherScreen(
                viewModel = viewModel,
                onStart = {
                    viewModel.startWorkout()
                    currentScreen = Screen.ACTIVE_RUN
                },
                onOpenSettings = { currentScreen = Screen.BATTERY_SETTINGS }
            )
            // markStation changes no screen here. The switch comes from the effect, if the view
            // model moves the activity to STATION or REST.
            Screen.ACTIVE_RUN -> ActiveRunScreen(
                viewModel = viewModel,
                onStop = {
                    viewModel.stopWorkout()
                    currentScreen = Screen.SUMMARY
                },
                onMarkStation = { viewModel.markStation() }
            )
            Screen.ACTIVE_STATION -> ActiveStationScreen(
                viewModel = viewModel,
                onBackToRun = {
                    currentScreen = Screen.ACTIVE_RUN
                },
                onStop = {
                    viewModel.stopWorkout()
                    currentScreen = Screen.SUMMARY
                }
            )
            Screen.SUMMARY -> SummaryScreen(
                viewModel = viewModel,
                onDismiss = {
                    currentScreen = Screen.LAUNCHER
                }
            )
            Screen.BATTERY_SETTINGS -> BatterySettingsScreen(
                onBack = {
                    currentScreen = Screen.LAUNCHER
                }
            )
        }
    }
}
