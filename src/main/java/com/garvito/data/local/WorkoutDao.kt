/*
 * Room access to the workouts table, with every list newest start first. The synced column, stored
 * as 0 or 1, drives sync: getUnsynced lists pending rows and markSynced flips one row without
 * rewriting its other columns.
 */
package com.garvito.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.garvito.data.model.Workout
import kotlinx.coroutines.flow.Flow

@Dao
interface WorkoutDao {
    @Insert
    suspend fun insert(workout: Workout): Long

    @Update
    suspend fun update(workout: Workout)

    @Query("SELECT * FROM workouts ORDER BY startTime DESC")
    fun getAllFlow(): Flow<List<Workout>>

    @Query("SELECT * FROM workouts WHERE id = :id")
    suspend fun getById(id: Long): Workout?

    @Query("SELECT * FROM workouts WHERE synced = 0 ORDER BY startTime DESC")
    suspend fun getUnsynced(): List<Workout>

    /**
     * Callers that omit limit get at most 20 rows.
     */
    @Query("SELECT * FROM workouts ORDER BY startTime DESC LIMIT :limit")
    suspend fun getRecent(limit: Int = 20): List<Workout>

    @Query("UPDATE workouts SET synced = 1 WHERE id = :id")
    suspend fun markSynced(id: Long)
}
