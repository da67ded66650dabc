package br.com.cyrivio.domain.repository

import br.com.cyrivio.domain.model.ComfortReading
import kotlinx.coroutines.flow.Flow

/**
 * Contract for reading pavement comfort data.
 * Data is exposed reactively via Kotlin [Flow].
 */
interface ReadingRepository {

    /** Returns all readings as a Flow. */
    fun getAllReadings(): Flow<List<ComfortReading>>

    /** Persists a single comfort reading. */
    suspend fun insert(reading: ComfortReading)

    /** Removes all stored comfort readings. */
    suspend fun deleteAll()

    /** Returns the total count of stored readings. */
    suspend fun countAll(): Int

    /** Returns readings between [startMs] and [endMs]. */
    fun getReadingsByDate(startMs: Long, endMs: Long): Flow<List<ComfortReading>>
}
