/*
 * Room queries over comfort_readings. The read queries return newest-first Flows that emit again
 * whenever the table changes. There is also a sync cycle: unsynced rows are fetched, then marked
 * synced by id. Deletion by age removes only rows that are already synced.
 */
package br.com.cyrivio.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.com.cyrivio.data.local.entity.ComfortReadingEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ComfortReadingDao {

    companion object {
        const val MAX_READINGS_IN_MEMORY = 100_000
        const val RETENTION_DAYS = 180L
    }

    /**
     * An entity with id 0 gets a generated key. An entity with an existing id replaces the whole
     * stored row, including its synced flag.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: ComfortReadingEntity)

    @Query("SELECT * FROM comfort_readings ORDER BY timestamp DESC LIMIT :limit")
    fun getAllReadings(limit: Int): Flow<List<ComfortReadingEntity>>

    /**
     * BETWEEN includes both ends, so readings exactly at startMs or endMs are returned.
     */
    @Query("SELECT * FROM comfort_readings WHERE timestamp BETWEEN :startMs AND :endMs ORDER BY timestamp DESC")
    fun getReadingsByDate(startMs: Long, endMs: Long): Flow<List<ComfortReadingEntity>>

    @Query("SELECT COUNT(*) FROM comfort_readings")
    suspend fun countAll(): Int

    /**
     * There is no ORDER BY, so which unsynced rows fill the limit is not defined.
     */
    @Query("SELECT * FROM comfort_readings WHERE synced = 0 LIMIT :limit")
    suspend fun getUnsynced(limit: Int): List<ComfortReadingEntity>

    @Query("UPDATE comfort_readings SET synced = 1 WHERE id IN (:ids)")
    suspend fun markSynced(ids: List<Long>)

    /**
     * Returns the number of rows deleted. Unsynced rows are kept however old they are.
     */
    @Query("DELETE FROM comfort_readings WHERE synced = 1 AND timestamp < :beforeMs")
    suspend fun deleteSyncedBefore(beforeMs: Long): Int

    @Query("DELETE FROM comfort_readings")
    suspend fun deleteAll()
}
