/*
 * Room entity for one workout; a null endTime marks it unfinished, and synced stays false until
 * markSynced sets it.
 */
package com.garvito.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "workouts")
data class Workout(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val startTime: Long,
    val endTime: Long? = null,
    val totalDistanceM: Double = 0.0,
    val synced: Boolean = false
)
