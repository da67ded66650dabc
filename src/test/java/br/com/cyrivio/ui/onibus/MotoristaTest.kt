package br.com.cyrivio.ui.onibus

import br.com.cyrivio.app
import br.com.cyrivio.concederLocalizacao
import br.com.cyrivio.esperar
import br.com.cyrivio.iniciarServico
import br.com.cyrivio.proximoEnvio
import br.com.cyrivio.service.MotoristaService
import br.com.cyrivio.viewModelDaTela
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class MotoristaTest {
    private val server = StubServer.local()
    private lateinit var vm: MotoristaViewModel
    private val device by lazy { runBlocking { app().prefs.deviceId() } }

    @Before
    fun setUp() {
        concederLocalizacao()
        vm = viewModelDaTela()
    }


    private fun assumir(codigo: String) {
        vm.setCodigo(codigo)
        vm.assumirLinha()
        esperar { !vm.ui.value.enviando && (vm.ui.value.erro.isNotBlank() || vm.ui.value.linhaAtiva.isNotBlank()) }
    }

    @Test
    fun a_viagem_enviaPosicoesACada15s_eEncerrarAvisaOServidor() {
        assumir("108")
        assertEquals("108 · Centro / Barão Geraldo", vm.ui.value.linhaAtiva)
        val servico = iniciarServico<MotoristaService>()
        proximoEnvio(-22.90, MotoristaService.INTERVALO_MS)
        esperar { vm.ui.value.posicoesEnviadas == 1 }
        proximoEnvio(-22.901, MotoristaService.INTERVALO_MS)
        esperar { vm.ui.value.posicoesEnviadas == 2 }
        assertEquals(-22.901, server.posicoesOnibus.last()["lat"])
        assertTrue(server.viagens.containsKey(device))

        vm.encerrarViagem()
        servico.withIntent(shadowOf(app()).nextStartedService).startCommand(0, 2)
        esperar { vm.ui.value.aviso == "Viagem encerrada. O ônibus saiu do mapa." }
        assertTrue(shadowOf(servico.get()).isStoppedBySelf)
        assertFalse(server.viagens.containsKey(device))
        assertEquals("", vm.ui.value.linhaAtiva)
        assertEquals("", runBlocking { app().prefs.onibusLinha.first() })
    }

    @Test
    fun b_codigoVazioOuDesconhecido_eRecusado() {
        assumir("")
        assertEquals("Digite o código da linha", vm.ui.value.erro)
        assumir("999")
        assertEquals("Código de operação inválido", vm.ui.value.erro)
        assertEquals("", vm.ui.value.linhaAtiva)
    }

    @Test
    fun c_aCentralEncerraAViagem_eOServicoPara() {
        assumir("330")
        val servico = iniciarServico<MotoristaService>()
        proximoEnvio(-22.90, MotoristaService.INTERVALO_MS)
        esperar { vm.ui.value.posicoesEnviadas == 1 }
        server.encerrarViagem(device)
        proximoEnvio(-22.901, MotoristaService.INTERVALO_MS)
        esperar { vm.ui.value.aviso == "A central encerrou esta viagem." }
        assertEquals("", vm.ui.value.erro)
        assertFalse(MotoristaService.state.running.value)
        assertTrue(shadowOf(servico.get()).isStoppedBySelf)
    }

    @Test
    fun z_semConexao_vaiParaOErro_eAViagemContinua() {
        assumir("E12")
        iniciarServico<MotoristaService>()
        proximoEnvio(-22.90, MotoristaService.INTERVALO_MS)
        esperar { vm.ui.value.posicoesEnviadas == 1 }
        server.stop()
        proximoEnvio(-22.901, MotoristaService.INTERVALO_MS)
        esperar { vm.ui.value.erro == "Sem conexão — tentando de novo" }
        assertTrue(MotoristaService.state.running.value)
        assertEquals("Os passageiros já veem este ônibus no mapa.", vm.ui.value.aviso)
    }
}
