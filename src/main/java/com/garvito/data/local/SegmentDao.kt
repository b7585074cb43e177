/*
 * Room access to the segments table: insert returns the new row id, update matches by primary key,
 * and per-workout reads come oldest start first, either once or as a Flow that re-emits on table
 * changes.
 */
package com.garvito.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.garvito.data.model.Segment
import kotlinx.coroutines.flow.Flow

@Dao
interface SegmentDao {
    @Insert
    suspend fun insert(segment: Segment): Long

    @Update
    suspend fun update(segment: Segment)

    @Query("SELECT * FROM segments WHERE workoutId = :workoutId ORDER BY startTime ASC")
    suspend fun getForWorkout(workoutId: Long): List<Segment>

    @Query("SELECT * FROM segments WHERE workoutId = :workoutId ORDER BY startTime ASC")
    fun getForWorkoutFlow(workoutId: Long): Flow<List<Segment>>

    @Query("SELECT * FROM segments WHERE id = :id")
    suspend fun getById(id: Long): Segment?
}
