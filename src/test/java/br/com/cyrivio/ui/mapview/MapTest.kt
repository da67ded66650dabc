package br.com.cyrivio.ui.mapview

import android.graphics.Bitmap
import br.com.cyrivio.concederLocalizacao
import br.com.cyrivio.data.remote.ApiClient
import br.com.cyrivio.data.remote.RouteResult
import br.com.cyrivio.data.remote.uploadPothole
import br.com.cyrivio.data.remote.uploadSegments
import br.com.cyrivio.domain.model.ComfortLevel
import br.com.cyrivio.esperar
import br.com.cyrivio.fixGps
import br.com.cyrivio.sync.SegmentBuilder
import br.com.cyrivio.viewModelDaTela
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class MapTest {
    private val server = StubServer.local()
    private lateinit var vm: MapViewModel

    @Before
    fun setUp() {
        concederLocalizacao()
        fixGps(-22.90, -47.06)
        vm = viewModelDaTela()
    }

    private fun buscar(texto: String) {
        vm.setQuery(texto)
        vm.search()
        esperar { !vm.ui.value.loading && (vm.ui.value.places.isNotEmpty() || vm.ui.value.message.isNotBlank()) }
    }

    @Test
    fun a_buscaRotasAvaliadasPeloServidor_eFotoDeUmPonto() {
        // What other drivers sent before: a bad stretch from here to the bus station, and a photo here.
        val foto = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it)
        }.toByteArray()
        runBlocking {
            ApiClient().uploadSegments("outro", listOf(SegmentBuilder.Segment(30, 1f, 0, 1, 2, 10f,
                listOf(-22.90 to -47.06, -22.9076 to -47.0735))))
            ApiClient().uploadPothole("outro", -22.9001, -47.0601, 1_700_000_000_000, "impacto", foto)
        }

        buscar("rodoviária")
        val destino = vm.ui.value.places.single()
        vm.choose(destino)
        esperar { !vm.ui.value.loading && vm.ui.value.routes.isNotEmpty() }
        val rotas = vm.ui.value.routes
        assertEquals(3, rotas.size)
        assertEquals(30, rotas[0].comfortIndex)
        assertEquals(100, rotas[0].pctBad)
        assertEquals(ComfortLevel.UNCOMFORTABLE, rotas[0].segments.single().level)
        assertEquals(-22.90 to -47.06, rotas[0].attentionPoints.single())
        assertTrue(rotas[1].pctUnknown > 50 && rotas[1].distanceM > rotas[0].distanceM)

        val (lat, lon) = rotas[0].attentionPoints.single()
        vm.openStreetView(lat, lon, ComfortLevel.UNCOMFORTABLE)
        esperar { vm.ui.value.streetView?.loading == false }
        assertNotNull(vm.ui.value.streetView!!.image)
        assertEquals("2023-11-14", vm.ui.value.streetView!!.date)
    }

    @Test
    fun b_buscaSemResultado_mostraMensagem() {
        buscar("lugar que não existe")
        assertEquals("Nenhum lugar encontrado para \"lugar que não existe\".", vm.ui.value.message)
    }

    @Test
    fun regras_trechosPercentuaisEIndice_comPontosSemNota() {
        val pts = List(5) { i -> -22.90 - i * 0.001 to -47.06 }
        val rota = routeUi(RouteResult(pts, 444.0, 60.0), listOf(80, 80, null, 20, null))
        assertEquals(listOf(ComfortLevel.COMFORTABLE, ComfortLevel.UNKNOWN, ComfortLevel.UNCOMFORTABLE), rota.segments.map { it.level })
        assertEquals(listOf(pts.take(3), pts.subList(2, 4), pts.subList(3, 5)), rota.segments.map { it.points })
        assertEquals(listOf(50, 0, 25, 25), listOf(rota.pctGood, rota.pctModerate, rota.pctBad, rota.pctUnknown))
        assertEquals(60, rota.comfortIndex)
        assertEquals(listOf(pts[3]), rota.attentionPoints)
        assertEquals(null, routeUi(RouteResult(pts, 444.0, 60.0), emptyList()).comfortIndex)
    }

    @Test
    fun z_servidorForaDoAr_mostraMensagem() {
        server.stop()
        buscar("rodoviária")
        assertTrue(vm.ui.value.message.startsWith("Busca indisponível"))
    }
}
