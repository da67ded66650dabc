package br.com.cyrivio.urbanvision

/**
 * Um fix de localização consumido pelo engine.
 *
 * @param bearingDeg rumo do deslocamento (graus).
 * @param altitudeM null quando ausente.
 * @param interpolado true quando o fix foi interpolado e não medido.
 */
data class GpsFix(
    val lat: Double,
    val lon: Double,
    val accuracyM: Float,
    val speedMs: Float,
    val bearingDeg: Float,
    val altitudeM: Double?,
    val ts: Long,
    val interpolado: Boolean,
) {
    /**
     * Thresholds are inclusive: an accuracy of 10 m rates BOA, 30 m rates RAZOAVEL, and anything
     * above 30 m rates RUIM.
     */
    val qualidade: LocationQuality
        get() = when {
            accuracyM <= 10f -> LocationQuality.BOA
            accuracyM <= 30f -> LocationQuality.RAZOAVEL
            else -> LocationQuality.RUIM
        }
}
