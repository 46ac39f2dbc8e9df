/*
 * Defines the Room database over the BGM and font resource tables and builds one instance per
 * process on the first getInstance() call. Both DAOs come from that instance, and a schema version
 * change with no migration drops and recreates the tables.
 */
package com.dranero.yyjj.utils.download.dao

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dranero.yyjj.utils.download.entity.BGMResource
import com.dranero.yyjj.utils.download.entity.FontResource
import com.veltatix.base.utils.Utils

@Database(entities = [BGMResource::class, FontResource::class], version = 4, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun bgmResourceDao(): BGMResourceDao
    abstract fun fontResourceDao(): FontResourceDao
    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        @JvmStatic
        fun getInstance(): AppDatabase {
            // Double-checked locking: the second null check inside the lock stops two racing
            // threads from each building a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    Utils.getApp().applicationContext, AppDatabase::class.java, "app_database"
                ).fallbackToDestructiveMigration().build().also { INSTANCE = it }
            }
        }
    }
}
