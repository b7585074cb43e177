/*
 * Room database holding the workouts and segments tables at schema version 1, with a DAO for each,
 * and handing out one shared instance through getInstance.
 */
package com.garvito.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.garvito.data.model.Segment
import com.garvito.data.model.Workout

@Database(
    entities = [Workout::class, Segment::class],
    version = 1,
    exportSchema = false
)
abstract class GarvitoDatabase : RoomDatabase() {
    abstract fun workoutDao(): WorkoutDao
    abstract fun segmentDao(): SegmentDao

    companion object {
        @Volatile
        private var INSTANCE: GarvitoDatabase? = null

        fun getInstance(context: Context): GarvitoDatabase {
            // The volatile read skips the lock once built; the second null check inside the lock
            // stops two racing threads from each building a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    GarvitoDatabase::class.java,
                    "garvito.db"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
