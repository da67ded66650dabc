/*
 * A Room row for one comfort reading, with conversion to and from the domain model. The comfort
 * level is stored by its enum name. The table is indexed on location, timestamp and synced, which
 * match the columns used in the DAO's WHERE and ORDER BY clauses.
 */
package br.com.cyrivio.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import br.com.cyrivio.domain.model.ComfortLevel
import br.com.cyrivio.domain.model.ComfortReading

@Entity(
    tableName = "comfort_readings",
    indices = [
        Index(value = ["latitude", "longitude"]),
        Index(value = ["timestamp"]),
        Index(value = ["synced"])
    ]
)
data class ComfortReadingEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val timestamp: Long,
    val latitude: Double,
    val longitude: Double,
    val speedMs: Float,
    val comfortScore: Int,
    val confidenceScore: Float,
    val comfortLevelName: String,
    val rmsVertical: Float,
    val rmsHorizontal: Float,
    val sampleCount: Int,
    val synced: Boolean = false
) {
    /**
     * Any stored name that no longer matches a ComfortLevel constant, for example after a constant
     * is renamed, is read back as UNKNOWN instead of throwing.
     */
    fun toDomain() = ComfortReading(
        id = id,
        timestamp = timestamp,
        latitude = latitude,
        longitude = longitude,
        speedMs = speedMs,
        comfortScore = comfortScore,
        confidenceScore = confidenceScore,
        comfortLevel = runCatching { ComfortLevel.valueOf(comfortLevelName) }
            .getOrDefault(ComfortLevel.UNKNOWN),
        rmsVertical = rmsVertical,
        rmsHorizontal = rmsHorizontal,
        sampleCount = sampleCount
    )

    companion object {
        // synced is not copied from the domain model, so every converted entity has synced =
        // false. Inserting one with an existing id through the REPLACE insert marks that row
        // unsynced again.
        fun fromDomain(r: ComfortReading) = ComfortReadingEntity(
            id = r.id,
            timestamp = r.timestamp,
            latitude = r.latitude,
            longitude = r.longitude,
            speedMs = r.speedMs,
            comfortScore = r.comfortScore,
            confidenceScore = r.confidenceScore,
            comfortLevelName = r.comfortLevel.name,
            rmsVertical = r.rmsVertical,
            rmsHorizontal = r.rmsHorizontal,
            sampleCount = r.sampleCount
        )
    }
}
