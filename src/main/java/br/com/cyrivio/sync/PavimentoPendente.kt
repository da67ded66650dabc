/*
 * Holds one pavement reading that PavimentoQueue writes as a single JSON line.
 */
package br.com.cyrivio.sync

data class PavimentoPendente(
    val ts: Long,
    val lat: Double,
    val lon: Double,
    val classe: String,
    val razaoRB: Float,
    val brilho: Float,
    val speedMs: Float,        // velocidade no instante (m/s)
)
