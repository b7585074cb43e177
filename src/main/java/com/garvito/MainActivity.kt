package com.garvito

import android.Manifest
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garvito.ui.navigation.GarvitoNavGraph
import com.garvito.ui.theme.GarvitoTheme
import com.garvito.ui.viewmodel.WorkoutViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tracking reads GPS and heart rate and posts its notification; SensorHub.startGps throws
        // without location granted.
        requestPermissions(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BODY_SENSORS,
                Manifest.permission.POST_NOTIFICATIONS,
            ),
            0,
        )
        setContent {
            GarvitoTheme {
                GarvitoNavGraph(viewModel<WorkoutViewModel>())
            }
        }
    }
}
