/*
 * A Room database holding only the comfort_readings table at schema version 1, with schema export
 * enabled.
 */
package br.com.cyrivio.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import br.com.cyrivio.data.local.dao.ComfortReadingDao
import br.com.cyrivio.data.local.entity.ComfortReadingEntity

@Database(
    entities = [ComfortReadingEntity::class],
    version = 1,
    exportSchema = true
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun comfortReadingDao(): ComfortReadingDao
}
