package br.com.cyrivio.sync

/**
 * One impact, written by ImpactQueue as one JSON line with these names.
 */
data class ImpactoPendente(
    val ts: Long,
    val lat: Double,
    val lon: Double,
    val picoMs2: Float,        // magnitude do pico (m/s²)
    val speedMs: Float,
)
