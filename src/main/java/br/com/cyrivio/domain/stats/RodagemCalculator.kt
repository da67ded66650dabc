/*
 * Sums the distance ridden in each comfort band from a list of readings. Readings are sorted by
 * timestamp. Each consecutive pair adds its great-circle distance to the band of the earlier
 * reading. Pairs too far apart in time or space are skipped.
 */
package br.com.cyrivio.domain.stats

import br.com.cyrivio.domain.model.ComfortLevel
import br.com.cyrivio.domain.model.ComfortReading
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Calcula o acumulado de rodagem a partir das leituras do usuário.
 *
 * A distância percorrida é calculada pelo deslocamento entre medições consecutivas (Haversine),
 * e esse trecho é atribuído à faixa de conforto da leitura anterior.
 */
object RodagemCalculator {

    fun calculate(readings: List<ComfortReading>): RodagemStats {
        // With zero or one reading there is no pair, so all distances are zero. Both timestamps
        // equal the single reading's time, or are null for an empty list.
        if (readings.size < 2) {
            return RodagemStats(
                kmGood = 0.0,
                kmModerate = 0.0,
                kmBad = 0.0,
                firstTimestamp = readings.firstOrNull()?.timestamp,
                lastTimestamp = readings.firstOrNull()?.timestamp
            )
        }

        // Sorting makes the input order irrelevant and guarantees first/last are the earliest and
        // latest timestamps.
        val ordered = readings.sortedBy { it.timestamp }
        var kmComfortable = 0.0
        var kmModerate = 0.0
        var kmBad = 0.0

        for (i in 1 until ordered.size) {
            val prev = ordered[i - 1]
            val curr = ordered[i]

            // Pairs more than 10 s apart are dropped, but curr still serves as prev for the next
            // pair.
            if (curr.timestamp - prev.timestamp > RodagemConfig.MAX_GAP_MS) continue

            val distM = haversineM(prev.latitude, prev.longitude, curr.latitude, curr.longitude)
            // Samples more than 150 m apart are excluded from every band.
            if (distM > RodagemConfig.MAX_PAIR_DIST_M) continue

            val distKm = distM / 1000.0
            when (prev.comfortLevel) {
                ComfortLevel.COMFORTABLE -> kmComfortable += distKm
                ComfortLevel.MODERATE -> kmModerate += distKm
                ComfortLevel.UNCOMFORTABLE -> kmBad += distKm
                // Segments that start on an UNKNOWN reading count toward no band, so the three
                // totals can be less than the full path length.
                ComfortLevel.UNKNOWN -> Unit
            }
        }

        return RodagemStats(
            kmGood = kmComfortable,
            kmModerate = kmModerate,
            kmBad = kmBad,
            firstTimestamp = ordered.first().timestamp,
            lastTimestamp = ordered.last().timestamp
        )
    }

    private fun haversineM(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = 6_371_000.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
            sin(dLon / 2) * sin(dLon / 2)
        // Atan2 form of the Haversine formula on a sphere of radius 6,371 km; the result is in
        // metres.
        return r * 2 * atan2(sqrt(a), sqrt(1 - a))
    }
}
