/*
 * Checks how SegmentBuilder.build cuts readings first into trips, on a long pause or a position
 * jump, and then into groups when the level changes or the score strays from the group's mean.
 * Neighbouring groups share their boundary point. The second test shuffles its input, so build
 * must order the readings by time itself.
 */
package br.com.cyrivio.sync

import br.com.cyrivio.data.local.entity.ComfortReadingEntity
import org.junit.Assert.assertEquals
import org.junit.Test

class SegmentBuilderTest {
    private fun leitura(ts: Long, lat: Double, score: Int, nivel: String = "COMFORTABLE") = ComfortReadingEntity(
        timestamp = ts, latitude = lat, longitude = -47.0, speedMs = 10f, comfortScore = score, confidenceScore = 1f,
        comfortLevelName = nivel, rmsVertical = 1f, rmsHorizontal = 1f, sampleCount = 100,
    )

    @Test
    fun viagensSeparamPorPausaLongaOuSalto() {
        val segmentos = SegmentBuilder.build(listOf(
            leitura(0, -22.0, 80),
            leitura(120_000, -22.0001, 80),       // exactly 2 min later: same trip
            leitura(240_001, -22.0002, 80),       // more than 2 min: new trip
            leitura(241_000, -22.0102, 80),       // ~1.1 km away: new trip
        ))
        // 240_001 is 120_001 ms after the previous reading, just over two minutes; 0.01° of
        // latitude ≈ 1.1 km is the jump.
        assertEquals(listOf(2, 1, 1), segmentos.map { it.readings })
    }

    @Test
    fun grupos_mudamComONivelOuComNotaLonge_eSeEncontramNoMeio() {
        val segmentos = SegmentBuilder.build(listOf(
            leitura(0, -22.0, 70),
            leitura(1_000, -22.0001, 75),
            leitura(2_000, -22.0002, 85),                    // 13 above the mean 72: new group
            leitura(3_000, -22.0003, 50, "MODERATE"),        // other level: new group
        ).shuffled())
        // 70 and 75 average 72.5, reported as 72; 85 is 13 above that mean and starts a group; 50
        // has another level.
        assertEquals(listOf(72, 85, 50), segmentos.map { it.score })
        // Neighbouring segments share the midpoint between them.
        assertEquals(segmentos[0].points.last(), segmentos[1].points.first())
        // The midpoint of -22.0001 and -22.0002 is where the first group ends and the second
        // begins.
        assertEquals(-22.00015, segmentos[1].points.first().first, 1e-9)
    }
}
