/*
 * Runs every ApiClient call group against StubServer.local(), which records what arrives in lists
 * such as segmentos, medicoes, impactos, pavimento, fotos and posicoes, and exposes flags such as
 * semSegmentos. Uploads return a count. Map lookups answer from data uploaded earlier in the same
 * test. App login, session and mapping failures surface as IOException with a user-facing message,
 * or SessaoExpiradaException for an unknown token. Position posts return false once the trip or
 * mapping is gone. Assertions read last() or an offset from size, so they only look at entries
 * sent just before.
 */
package br.com.cyrivio.data.remote

import br.com.cyrivio.data.local.entity.ComfortReadingEntity
import br.com.cyrivio.sync.SegmentBuilder
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.StubServer

/** Every call group of ApiClient against the stand-in of stubs/, which the build points it at. */
class ApiClientTest {
    private val server = StubServer.local()
    private val api = ApiClient()

    /**
     * Only timestamp, position and score vary; the other fields are fixed valid values.
     */
    private fun leitura(ts: Long, lat: Double, lon: Double, score: Int) = ComfortReadingEntity(
        timestamp = ts, latitude = lat, longitude = lon, speedMs = 10f, comfortScore = score,
        confidenceScore = 1f, comfortLevelName = "MODERATE", rmsVertical = 1f, rmsHorizontal = 1f, sampleCount = 100,
    )

    @Test
    fun envios_chegamAoServidor_eDevolvemAContagem() = runBlocking<Unit> {
        // The first argument is the score, read back as 55.0 below; the last is two points about
        // 111 m apart along latitude.
        val segmento = SegmentBuilder.Segment(55, 0.9f, 1, 2, 2, 10f, listOf(-22.0 to -47.0, -22.001 to -47.0))
        assertEquals(1, api.uploadSegments("dev-1", listOf(segmento)))
        assertEquals(2, api.uploadReadings("dev-1", listOf(leitura(1, -22.5, -47.5, 30), leitura(2, -22.5, -47.5, 40))))
        // Impacts and pavement entries go as ready-made JSON strings; the call returns how many
        // were accepted.
        assertEquals(1, api.uploadImpactos("dev-1", "moto", listOf("""{"ts":1,"lat":-22.1,"lon":-47.1,"picoMs2":7.5,"speedMs":9.0}""")))
        assertEquals(1, api.uploadPavimento("dev-1", "carro", listOf("""{"ts":1,"classe":"terra"}""")))
        api.uploadPothole("dev-1", -22.3, -47.3, 1_700_000_000_000, "visual", byteArrayOf(1, 2, 3))

        // The server keeps JSON numbers as Double, so the integer score 55 reads back as 55.0.
        assertEquals(55.0, server.segmentos.last()["score"])
        // size - 2 picks the first of the two readings just sent, the one with score 30.
        assertEquals(30.0, server.medicoes[server.medicoes.size - 2]["score"])
        assertEquals(7.5, server.impactos.last()["picoMs2"])
        assertEquals("terra", server.pavimento.last()["classe"])
        server.fotos.last().let {
            assertEquals("visual", it.origem)
            assertArrayEquals(byteArrayOf(1, 2, 3), it.jpeg)
        }
    }

    @Test
    fun mapa_buscaRotasNotasEFoto_calculadosDoQueFoiEnviado() = runBlocking<Unit> {
        val lugares = api.searchPlaces("rodoviaria campinas")
        assertEquals("Rodoviária de Campinas, Vila Industrial, Campinas, São Paulo, Brasil", lugares.single().name)

        // Arguments are given as longitude, latitude, while route points come back as latitude to
        // longitude pairs, as the first-point check shows.
        val rotas = api.fetchRoutes(-47.06, -22.90, -47.07, -22.91)
        assertEquals(3, rotas.size)
        assertEquals(-22.90 to -47.06, rotas[0].points.first())
        // The ends are about 1.5 km apart in a straight line: 0.01° of latitude ≈ 1.11 km and
        // 0.01° of longitude at 22.9° S ≈ 1.02 km. Any alternative route must be longer than the
        // first.
        assertTrue(rotas[0].distanceM in 1400.0..1600.0 && rotas[1].distanceM > rotas[0].distanceM)

        api.uploadSegments("dev-2", listOf(SegmentBuilder.Segment(80, 1f, 1, 2, 2, 10f, listOf(-23.0 to -46.0, -23.002 to -46.0))))
        // The first query point lies between the two points of the dev-2 segment just uploaded, so
        // it gets that segment's 80. The second point is about 11 km away and gets null.
        assertEquals(listOf(80, null), api.routeQuality(listOf(-23.001 to -46.0001, -23.1 to -46.0)))

        api.uploadPothole("dev-2", -23.5, -46.5, 1_700_000_000_000, "impacto", byteArrayOf(9, 9))
        // Queried about 11 m from the photo just uploaded, so it returns those bytes; a place with
        // no photo nearby gives null.
        val foto = api.streetViewImage(-23.5001, -46.5)!!
        assertArrayEquals(byteArrayOf(9, 9), foto.bytes)
        assertEquals("2023-11-14", foto.date)
        assertNull(api.streetViewImage(10.0, 10.0))
    }

    @Test
    fun conta_loginSessaoEMapeamento() = runBlocking<Unit> {
        // The e-mail is padded with spaces and the login still succeeds.
        val sessao = api.appLogin(" ana@prefeitura.example ", "onibus123")
        assertEquals("Ana Souza", sessao.nome)
        assertEquals(listOf("aplicativo.mapeamento.transporte_publico", "aplicativo.mapeamento.transporte_escolar"), sessao.permissoes)
        assertEquals("11987654321", api.appEu(sessao.token).telefone)
        assertEquals(FrotaRegistro("escolar", "E-07", "Campinas", "Ônibus escolar"), api.appIniciarMapeamento(sessao.token, "escolar", "dev-3"))

        // assertThrows takes a plain lambda, so the suspending call is wrapped in its own
        // runBlocking.
        val recusa = assertThrows(IOException::class.java) { runBlocking { api.appLogin("ana@prefeitura.example", "errada") } }
        assertEquals("E-mail ou senha incorretos.", recusa.message)
        // A valid session without the viatura permission fails with a plain IOException, not with
        // SessaoExpiradaException.
        val semPerfil = assertThrows(IOException::class.java) { runBlocking { api.appIniciarMapeamento(sessao.token, "viatura", "dev-3") } }
        assertEquals("Seu perfil não libera este mapeamento.", semPerfil.message)
        assertThrows(SessaoExpiradaException::class.java) { runBlocking { api.appEu("token-desconhecido") } }
        assertThrows(SessaoExpiradaException::class.java) { runBlocking { api.appIniciarMapeamento("x", "escolar", "dev-3") } }
    }

    @Test
    fun posicoes_viagemEFrota_eOsFalsosQueEncerram() = runBlocking<Unit> {
        // The line code is padded with spaces, and the call returns the line's display name.
        assertEquals("108 · Centro / Barão Geraldo", api.iniciarViagem("dev-4", " 108 ", "4512"))
        assertTrue(api.enviarPosicaoOnibus("dev-4", -22.9, -47.06, 8f))
        assertEquals(8.0, server.posicoesOnibus.last()["speedMs"])
        // Once the server ends the trip, the next position post returns false instead of throwing.
        server.encerrarViagem("dev-4")
        assertFalse(api.enviarPosicaoOnibus("dev-4", -22.9, -47.06, 8f))
        val invalido = assertThrows(IOException::class.java) { runBlocking { api.iniciarViagem("dev-4", "999", "") } }
        assertEquals("Código de operação inválido", invalido.message)

        // dev-5 has no mapping yet, so the fleet post is refused. It is accepted after a login
        // holding the viatura permission starts one.
        assertFalse(api.enviarPosicaoFrota("dev-5", -22.9, -47.06))
        val token = api.appLogin("bruno@prefeitura.example", "viatura456").token
        api.appIniciarMapeamento(token, "viatura", "dev-5")
        assertTrue(api.enviarPosicaoFrota("dev-5", -22.9, -47.06))
    }

    @Test
    fun servidorSemSegmentos_lancaAExcecaoQueLevaAsLeiturasSoltas() = runBlocking<Unit> {
        // Restored in finally so the server accepts segments again even if the assertion fails.
        server.semSegmentos = true
        try {
            // Even an empty list throws ServerSemSegmentosException while the flag is set.
            assertThrows(ServerSemSegmentosException::class.java) { runBlocking { api.uploadSegments("dev-6", emptyList()) } }
        } finally {
            server.semSegmentos = false
        }
    }
}
