package br.com.cyrivio.urbanvision

/**
 * Uma amostra do track próprio.
 *
 * @param accuracyM precisão horizontal declarada pelo GPS, em metros.
 * @param speedMs   velocidade em m/s (0 se o provedor não informa).
 * @param bearingDeg rumo em graus (0 se desconhecido).
 */
data class GpsSample(
    val ts: Long,
    val lat: Double,
    val lon: Double,
    val accuracyM: Float,
    val speedMs: Float = 0f,
    val bearingDeg: Float = 0f,
    val altitudeM: Double? = null,
)
