/*
 * Application object that builds the app's shared pieces and wires them together. The database,
 * the repository over its two DAOs, and the engines are each created lazily, so nothing is built
 * until first accessed. The workout manager shares that repository, the indoor run engine and an
 * app-wide coroutine scope. On start it enqueues background sync.
 */
package com.garvito

import android.app.Application
import androidx.work.Configuration
import com.garvito.data.local.GarvitoDatabase
import com.garvito.data.repository.WorkoutRepository
import com.garvito.engine.ActivityClassifier
import com.garvito.engine.BatteryOptimizer
import com.garvito.engine.WorkoutManager
import com.garvito.sensor.IndoorRunEngine
import com.garvito.sync.SyncWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class GarvitoApp : Application(), Configuration.Provider {
    /**
     * SupervisorJob lets one failing child coroutine end without cancelling the others launched in
     * this scope.
     */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val database by lazy { GarvitoDatabase.getInstance(this) }
    val repository by lazy { WorkoutRepository(database.workoutDao(), database.segmentDao()) }
    val indoorRunEngine by lazy { IndoorRunEngine() }
    val classifier by lazy { ActivityClassifier() }
    val batteryOptimizer by lazy { BatteryOptimizer() }
    val workoutManager by lazy { WorkoutManager(repository, indoorRunEngine, applicationScope) }

    /** Lets WorkManager start on first use, as no manifest merging registers its initialiser. */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        SyncWorker.enqueue(this)
    }
}
