/*
 * Feeds ComfortAlgorithm.analyze hand-built SensorWindows and checks both the reading it returns
 * and the windows it rejects with null. janela starts from a valid window, and each test changes
 * one field of it.
 */
package br.com.cyrivio.sensors

import br.com.cyrivio.domain.model.ComfortLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ComfortAlgorithmTest {
    private val algoritmo = ComfortAlgorithm()

    /** [n] samples with a vertical swing of ±[z] m/s² and a small lateral one. */
    private fun janela(n: Int = 100, z: Float = 0.5f, speedMs: Float = 12f, accuracyM: Float = 5f) = SensorWindow(
        samples = List(n) { i -> floatArrayOf(0.1f, -0.1f, if (i % 2 == 0) z else -z) },
        durationMs = 2_000, latitude = -22.9, longitude = -47.06, speedMs = speedMs, timestamp = 42, accuracyM = accuracyM,
    )

    @Test
    fun janelaValida_viraLeituraComNotaNivelEConfianca() {
        val suave = algoritmo.analyze(janela())!!
        assertEquals(ComfortLevel.COMFORTABLE, suave.comfortLevel)
        assertEquals(0.5f, suave.rmsVertical, 1e-4f)
        // At the default 5 m accuracy the confidence is full.
        assertEquals(1f, suave.confidenceScore)
        assertEquals(42L, suave.timestamp)
        val buraqueira = algoritmo.analyze(janela(z = 6f))!!
        assertEquals(ComfortLevel.UNCOMFORTABLE, buraqueira.comfortLevel)
        // 16.5 m of accuracy halves the distance to the floor factor: 1 - 0.5 × 0.55.
        assertEquals(0.725f, algoritmo.analyze(janela(accuracyM = 16.5f))!!.confidenceScore, 1e-4f)
    }

    @Test
    fun janelasRecusadas_poucasAmostrasVelocidadeForaDaFaixaEGpsRuim() {
        // Each call changes only one field from the valid default, so each null comes from that
        // field alone: sample count, speed too low, speed too high, or GPS accuracy.
        assertNull(algoritmo.analyze(janela(n = 19)))
        assertNull(algoritmo.analyze(janela(speedMs = 1.3f)))
        assertNull(algoritmo.analyze(janela(speedMs = 43f)))
        assertNull(algoritmo.analyze(janela(accuracyM = 26f)))
    }
}
