package com.garvito.data.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface SyncApi {
    @POST("workouts")
    suspend fun postWorkout(@Body workout: WorkoutDto): Response<Unit>

    @POST("segments")
    suspend fun postSegments(@Body segments: List<SegmentDto>): Response<Unit>
}
