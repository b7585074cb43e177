package com.garvito.data.remote

/** One segment of a workout as the sync server receives it. */
data class SegmentDto(
    val workoutId: Long,
    val type: String,
    val startTime: Long,
    val endTime: Long?,
    val distanceM: Double,
    val avgPaceSec: Double,
    val avgHr: Int,
)
