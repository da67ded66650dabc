/*
 * Drives FrotaViewModel for the fleet-mapping screen against StubServer. The tests cover login,
 * starting a mapping, FrotaService posting positions every INTERVALO_MS, ending the mapping and
 * logging out, refused logins and a device the server unlinks. Work finishes asynchronously, so
 * each step waits on vm.ui state with esperar. NAME_ASCENDING order matters because d reuses the
 * session that c leaves saved.
 */
package br.com.cyrivio.ui.frota

import br.com.cyrivio.app
import br.com.cyrivio.assentar
import br.com.cyrivio.concederLocalizacao
import br.com.cyrivio.esperar
import br.com.cyrivio.iniciarServico
import br.com.cyrivio.proximoEnvio
import br.com.cyrivio.service.FrotaService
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
class FrotaTest {
    private val server = StubServer.local()
    private lateinit var vm: FrotaViewModel
    /**
     * Lazy, so the device id is read once, on first use.
     */
    private val device by lazy { runBlocking { app().prefs.deviceId() } }

    @Before
    fun setUp() {
        concederLocalizacao()
        vm = viewModelDaTela()
        // The screen restores the saved session before anyone types.
        assentar()
    }


    /**
     * The wait ends on either success or an error, so the same helper serves both accepted and
     * refused logins.
     */
    private fun entrar(email: String, senha: String) {
        vm.setEmail(email)
        vm.setSenha(senha)
        vm.entrar()
        esperar { !vm.ui.value.entrando && (vm.ui.value.logado || vm.ui.value.erro.isNotBlank()) }
    }

    @Test
    fun a_login_mapeamento_posicoes_encerrarESair() {
        entrar("ana@prefeitura.example", "onibus123")
        assertTrue(vm.ui.value.logado)
        // The login grants the publico and escolar permissions but not viatura.
        assertTrue(vm.pode(FrotaViewModel.PERM_PUBLICO) && vm.pode(FrotaViewModel.PERM_ESCOLAR))
        assertFalse(vm.pode(FrotaViewModel.PERM_VIATURA))

        vm.iniciar("publico")
        esperar { vm.ui.value.tipo == "publico" && vm.ui.value.iniciando.isBlank() }
        // Starting publico fills prefixo from the server's record for this user.
        assertEquals("4512", vm.ui.value.prefixo)
        // Builds FrotaService from the intent the view model started; each proximoEnvio adds one
        // more counted post.
        val servico = iniciarServico<FrotaService>()
        proximoEnvio(-22.90, FrotaService.INTERVALO_MS)
        esperar { vm.ui.value.posicoesEnviadas == 1 }
        proximoEnvio(-22.901, FrotaService.INTERVALO_MS)
        esperar { vm.ui.value.posicoesEnviadas == 2 }
        assertEquals(device, server.posicoesFrota.last()["deviceId"])

        vm.encerrar()
        // The stop intent from encerrar is delivered as startId 2.
        servico.withIntent(shadowOf(app()).nextStartedService).startCommand(0, 2)
        esperar { vm.ui.value.aviso == "Mapeamento encerrado neste aparelho." }
        assertTrue(shadowOf(servico.get()).isStoppedBySelf)
        // Ending the mapping clears the saved frotaTipo; sair then clears the saved token.
        assertEquals("", runBlocking { app().prefs.frotaTipo.first() })
        vm.sair()
        esperar { !vm.ui.value.logado }
        assertEquals("", runBlocking { app().prefs.appToken.first() })
    }

    @Test
    fun b_loginRecusado_antesDaChamadaOuPeloServidor() {
        // A malformed e-mail or an empty password is refused before any call with the same
        // message; only the wrong password gets the server's refusal.
        entrar("sem-arroba", "x")
        assertEquals("Informe o e-mail e a senha do painel.", vm.ui.value.erro)
        entrar("ana@prefeitura.example", "")
        assertEquals("Informe o e-mail e a senha do painel.", vm.ui.value.erro)
        entrar("ana@prefeitura.example", "errada")
        assertEquals("E-mail ou senha incorretos.", vm.ui.value.erro)
        assertFalse(vm.ui.value.logado)
    }

    @Test
    fun c_aparelhoDesvinculado_paraOMapeamento() {
        entrar("bruno@prefeitura.example", "viatura456")
        vm.iniciar("viatura")
        esperar { vm.ui.value.tipo == "viatura" }
        val servico = iniciarServico<FrotaService>()
        proximoEnvio(-22.90, FrotaService.INTERVALO_MS)
        esperar { vm.ui.value.posicoesEnviadas == 1 }
        // Once the server forgets the device, the next post fails. The view model then clears
        // tipo, stops the service, clears the saved frotaTipo and shows the re-register notice.
        server.mapeamentos.remove(device)
        proximoEnvio(-22.901, FrotaService.INTERVALO_MS)
        esperar { vm.ui.value.aviso == "Este aparelho não está mais vinculado. Registre de novo." }
        assertEquals("", vm.ui.value.tipo)
        assertTrue(shadowOf(servico.get()).isStoppedBySelf)
        assertEquals("", runBlocking { app().prefs.frotaTipo.first() })
    }

    @Test
    fun d_sessaoSalva_eConferidaAoAbrir_eReligaOMapeamento() {
        // What c left behind: a valid session. Save a mapping that was on, then "reopen".
        runBlocking { app().prefs.setFrota("viatura", "VTR-21", "Viatura", "11912345678") }
        // Clears recorded service starts so the wait below sees only the one the new view model
        // makes.
        shadowOf(app()).clearStartedServices()
        vm = viewModelDaTela()
        // A new view model that finds a saved mapping and a valid session restarts FrotaService by
        // itself.
        esperar { shadowOf(app()).peekNextStartedService() != null }
        val servico = iniciarServico<FrotaService>()
        esperar { vm.ui.value.tipo == "viatura" && vm.ui.value.nome == "Bruno Lima" }
        assertTrue(vm.ui.value.logado)
        assertEquals("VTR-21", FrotaService.state.prefixo.value)
        // Destroyed so the expired-session part starts with no service running.
        servico.destroy()

        // Replaces the session with a token the server does not know. On open, the check fails,
        // and the view model logs out, clears the token and shows the expiry notice.
        runBlocking { app().prefs.setSessaoApp("token-vencido", "Bruno", "bruno@prefeitura.example", "", emptyList()) }
        vm = viewModelDaTela()
        esperar { vm.ui.value.aviso == "Sua sessão expirou — entre de novo." }
        assertFalse(vm.ui.value.logado)
        assertEquals("", runBlocking { app().prefs.appToken.first() })
    }
}
