package br.com.cyrivio.domain.stats

import kotlin.math.roundToInt

/**
 * KM rodado em cada faixa de conforto.
 */
data class RodagemStats(
    val kmGood: Double = 0.0,
    val kmModerate: Double = 0.0,
    val kmBad: Double = 0.0,
    val firstTimestamp: Long? = null,
    val lastTimestamp: Long? = null
) {
    val totalKm: Double get() = kmGood + kmModerate + kmBad

    val pctGood: Int get() = pct(kmGood)
    val pctModerate: Int get() = pct(kmModerate)
    val pctBad: Int get() = pct(kmBad)

    /**
     * KM equivalente de desgaste: um trecho regular pesa 1.5x e um trecho ruim 3x
     * um trecho bom.
     * É uma projeção estimada, não uma medição.
     */
    val wearEquivalentKm: Double
        get() = (kmGood * 1.0) + (kmModerate * 1.5) + (kmBad * 3.0)

    /**
     * A zero total returns 0 because 0/0 gives NaN. Each share is rounded separately, so the three
     * can add up to 99 or 101; for example, 1/3 each gives 33 + 33 + 33 = 99.
     */
    private fun pct(km: Double): Int =
        if (totalKm <= 0) 0 else (km * 100.0 / totalKm).roundToInt()
}
