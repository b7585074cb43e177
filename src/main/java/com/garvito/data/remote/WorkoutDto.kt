package com.garvito.data.remote

/** A finished workout as the sync server receives it. */
data class WorkoutDto(
    val id: Long,
    val startTime: Long,
    val endTime: Long?,
    val totalDistanceM: Double,
)
