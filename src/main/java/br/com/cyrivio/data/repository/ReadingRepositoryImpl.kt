/*
 * Implements ReadingRepository on top of ComfortReadingDao: inserts turn a domain reading into an
 * entity, and reads turn every Flow emission of entities back into domain objects. Delete and
 * count calls go straight to the DAO.
 */
package br.com.cyrivio.data.repository

import br.com.cyrivio.data.local.dao.ComfortReadingDao
import br.com.cyrivio.data.local.entity.ComfortReadingEntity
import br.com.cyrivio.domain.model.ComfortReading
import br.com.cyrivio.domain.repository.ReadingRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ReadingRepositoryImpl @Inject constructor(
    private val dao: ComfortReadingDao,
) : ReadingRepository {

    override suspend fun insert(reading: ComfortReading) {
        dao.insert(ComfortReadingEntity.fromDomain(reading))
    }

    /**
     * MAX_READINGS_IN_MEMORY goes to the DAO on every call, and getReadingsByDate passes no such value.
     * Each DAO emission maps the whole list again.
     */
    override fun getAllReadings(): Flow<List<ComfortReading>> =
        dao.getAllReadings(ComfortReadingDao.MAX_READINGS_IN_MEMORY).map { list -> list.map { it.toDomain() } }

    /**
     * Both bounds go to the DAO as given, and the DAO query decides whether the range ends are
     * included.
     */
    override fun getReadingsByDate(startMs: Long, endMs: Long): Flow<List<ComfortReading>> =
        dao.getReadingsByDate(startMs, endMs).map { list -> list.map { it.toDomain() } }

    override suspend fun deleteAll() {
        dao.deleteAll()
    }

    /**
     * Returns the DAO's count directly, with no mapping.
     */
    override suspend fun countAll(): Int = dao.countAll()
}
