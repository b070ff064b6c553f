/*
 * Declares the Room database over the notifications table and lazily builds one instance kept in a
 * shared field, from which the data-access object is obtained.
 */
package pe.zalvalor.yolaavisa.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [NotificationEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun notificationDao(): NotificationDao

    companion object {
        @Volatile private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // Using the application context keeps the cached database from holding an
                // activity, and a schema version change drops and recreates the tables.
                Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "notificator.db"
                ).fallbackToDestructiveMigration()
                 .build()
                 .also { INSTANCE = it }
            }
    }
}
