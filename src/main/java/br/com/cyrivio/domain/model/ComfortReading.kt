package br.com.cyrivio.domain.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A single pavement comfort reading – one row in the Room `comfort_readings` table.
 */
@Entity(tableName = "comfort_readings")
data class ComfortReading(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    /** Unix timestamp in milliseconds. */
    val timestamp: Long,

    val latitude: Double,
    val longitude: Double,

    /** Speed in metres per second at the time of measurement. */
    val speedMs: Float,

    /** Pavement comfort score: 0 = terrible, 100 = perfect. */
    val comfortScore: Int,

    /**
     * 0.0–1.0 confidence that this reading is a true road measurement.
     */
    val confidenceScore: Float,

    val comfortLevel: ComfortLevel,

    /** RMS of vertical acceleration. */
    val rmsVertical: Float,

    /** RMS of horizontal acceleration. */
    val rmsHorizontal: Float,

    /** Number of accelerometer samples processed in this window. */
    val sampleCount: Int
) {
    /** Convenience: speed converted to km/h. */
    val speedKmh: Float get() = speedMs * 3.6f

    /** True when confidence is at least 0.7. */
    val isHighConfidence: Boolean get() = confidenceScore >= 0.7f
}
