/*
 * Declares the Room database over the project, role, scene and take tables and hands out one
 * shared instance per process through get.
 */
package art.dinkel.shizocam.core.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [ProjectEntity::class, RoleEntity::class, SceneEntity::class, TakeEntity::class],
    version = 2,
    exportSchema = false
)
abstract class ShizoCamDatabase : RoomDatabase() {
    abstract fun sketchDao(): SketchDao

    companion object {
        /**
         * Volatile makes a finished instance visible to other threads, so the first check can skip
         * the lock.
         */
        @Volatile
        private var instance: ShizoCamDatabase? = null

        fun get(context: Context): ShizoCamDatabase =
            instance ?: synchronized(this) {
                // This second check runs under the lock, so two threads racing past the first
                // check still build only one database. The application context keeps the singleton
                // from holding a shorter-lived caller context. With no migrations, a version
                // change drops every table and its data.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    ShizoCamDatabase::class.java,
                    "shizocam.db"
                ).fallbackToDestructiveMigration(dropAllTables = true).build().also { instance = it }
            }
    }
}
