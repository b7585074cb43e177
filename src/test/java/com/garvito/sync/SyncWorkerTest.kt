package com.garvito.sync

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.garvito.FreshStatics
import com.garvito.GarvitoApp
import com.garvito.data.remote.RetrofitClient
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.net.InetSocketAddress
import java.util.Collections

@RunWith(AndroidJUnit4::class)
class SyncWorkerTest {
    @get:Rule val freshStatics = FreshStatics()

    private val app: GarvitoApp = ApplicationProvider.getApplicationContext()
    private val posts: MutableList<Pair<String, String>> = Collections.synchronizedList(mutableListOf())
    private var status = 200
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        createContext("/") { exchange ->
            posts += exchange.requestURI.path to exchange.requestBody.readBytes().decodeToString()
            exchange.sendResponseHeaders(status, -1)
            exchange.close()
        }
        start()
    }

    init {
        RetrofitClient.baseUrl = "http://localhost:${server.address.port}/"
    }

    @After fun stopServer() = server.stop(0)

    /** A finished workout of two closed segments, as the tracker leaves it. */
    private fun finishedWorkout(): Long = runBlocking {
        val id = app.repository.startWorkout()
        for (type in listOf("RUNNING_OUTDOOR", "STATION")) {
            val segment = app.repository.openSegment(id, type)
            app.repository.closeSegment(segment, System.currentTimeMillis(), 120.0, 300.0, 150)
        }
        app.repository.finishWorkout(id, 240.0)
        id
    }

    private fun runWorker() = runBlocking { TestListenableWorkerBuilder<SyncWorker>(app).build().doWork() }

    private fun synced(id: Long) = runBlocking { app.repository.getWorkout(id)!!.synced }

    @Test fun theAppsStartEnqueuesTheSync() {
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(SyncWorker.WORK_NAME).get()
        assertEquals(1, work.size)
    }

    @Test fun aFinishedWorkoutAndItsSegmentsGoUpAndAreMarkedSynced() {
        val id = finishedWorkout()
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertEquals(listOf("/workouts", "/segments"), posts.map { it.first })
        assertTrue(posts[0].second.contains("\"totalDistanceM\":240.0"))
        assertEquals(2, Regex("\"workoutId\":$id").findAll(posts[1].second).count())
        assertTrue(synced(id))
    }

    @Test fun aRefusedUploadLeavesTheWorkoutUnsyncedForARetry() {
        status = 500
        val id = finishedWorkout()
        assertEquals(ListenableWorker.Result.retry(), runWorker())
        assertEquals(listOf("/workouts"), posts.map { it.first })
        assertFalse(synced(id))
    }
}
