/*
 * Records workouts and their segments in local storage, and uploads them to a remote API. A
 * workout is inserted with the current time and its returned id is what segments are opened under,
 * so startWorkout comes before openSegment. Each segment is later closed with caller-supplied
 * statistics, and the workout is finished with an end time and distance. syncWorkout reads a
 * workout and its segments locally, posts the workout and then the segments, and marks the workout
 * synced only when every upload succeeds.
 */
package com.garvito.data.repository

import com.garvito.data.local.SegmentDao
import com.garvito.data.local.WorkoutDao
import com.garvito.data.model.Segment
import com.garvito.data.model.Workout
import com.garvito.data.remote.RetrofitClient
import com.garvito.data.remote.SegmentDto
import com.garvito.data.remote.WorkoutDto

class WorkoutRepository(
    private val workoutDao: WorkoutDao,
    private val segmentDao: SegmentDao,
) {
    fun allWorkoutsFlow() = workoutDao.getAllFlow()

    suspend fun startWorkout(): Long {
        val workout = Workout(startTime = System.currentTimeMillis())
        return workoutDao.insert(workout)
    }

    /**
     * If no workout has this id, nothing is written and no error is raised; totalDistanceM
     * replaces the stored distance rather than adding to it.
     */
    suspend fun finishWorkout(id: Long, totalDistanceM: Double) {
        workoutDao.getById(id)?.let { w ->
            workoutDao.update(w.copy(endTime = System.currentTimeMillis(), totalDistanceM = totalDistanceM))
        }
    }

    suspend fun updateWorkoutDistance(id: Long, distanceM: Double) {
        workoutDao.getById(id)?.let { w -> workoutDao.update(w.copy(totalDistanceM = distanceM)) }
    }

    suspend fun getWorkout(id: Long): Workout? = workoutDao.getById(id)

    fun segmentsForWorkoutFlow(workoutId: Long) = segmentDao.getForWorkoutFlow(workoutId)

    suspend fun openSegment(workoutId: Long, type: String): Long {
        val segment = Segment(
            workoutId = workoutId,
            type = type,
            startTime = System.currentTimeMillis(),
        )
        return segmentDao.insert(segment)
    }

    /**
     * Unlike openSegment, the end time comes from the caller rather than the clock; an unknown
     * segmentId is silently ignored.
     */
    suspend fun closeSegment(
        segmentId: Long,
        endTime: Long,
        distanceM: Double,
        avgPaceSec: Double,
        avgHr: Int,
    ) {
        segmentDao.getById(segmentId)?.let { s ->
            segmentDao.update(s.copy(endTime = endTime, distanceM = distanceM, avgPaceSec = avgPaceSec, avgHr = avgHr))
        }
    }

    /**
     * Returns true only when the workout post succeeds, the segment post succeeds or is skipped
     * for having no segments, and markSynced completes; any exception thrown inside the try yields
     * false.
     */
    suspend fun syncWorkout(workoutId: Long): Boolean {
        // Local reads are not guarded; only the upload and marking as synced are.
        val workout = workoutDao.getById(workoutId) ?: return false
        val segments = segmentDao.getForWorkout(workoutId)

        return try {
            val workoutResponse = RetrofitClient.api.postWorkout(
                WorkoutDto(
                    id = workout.id,
                    startTime = workout.startTime,
                    endTime = workout.endTime,
                    totalDistanceM = workout.totalDistanceM,
                )
            )
            // Segments are not posted when the workout upload fails, and the workout stays
            // unmarked.
            if (!workoutResponse.isSuccessful) return false

            if (segments.isNotEmpty()) {
                // Segment ids are not sent; each DTO is tied to its workout only through
                // workoutId.
                val segDtos = segments.map { s ->
                    SegmentDto(
                        workoutId = s.workoutId,
                        type = s.type,
                        startTime = s.startTime,
                        endTime = s.endTime,
                        distanceM = s.distanceM,
                        avgPaceSec = s.avgPaceSec,
                        avgHr = s.avgHr,
                    )
                }
                val segResponse = RetrofitClient.api.postSegments(segDtos)
                if (!segResponse.isSuccessful) return false
            }

            workoutDao.markSynced(workoutId)
            true
        } catch (_: Exception) {
            false
        }
    }

    suspend fun getUnsyncedWorkouts() = workoutDao.getUnsynced()
}
