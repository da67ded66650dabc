/*
 * Holds the app login session and the fleet-tracking state behind one FrotaUi StateFlow, using
 * AppPreferences for storage and ApiClient for the server. At init it restores the saved session
 * and fleet, restarts FrotaService if a fleet was saved but the service is not running, refreshes
 * the profile from the server, and then keeps mirroring the service's shared state. entrar logs in
 * and saves the session. iniciar registers a mapping on the server, saves it and starts the
 * service. encerrar and sair send the service a stop intent and clear the saved fleet; sair also
 * clears the session.
 */
package br.com.cyrivio.ui.frota

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.cyrivio.data.prefs.AppPreferences
import br.com.cyrivio.data.remote.ApiClient
import br.com.cyrivio.data.remote.SessaoExpiradaException
import br.com.cyrivio.data.remote.appLogin
import br.com.cyrivio.service.FrotaService
import br.com.cyrivio.service.FrotaState
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Sessão do aplicativo e mapeamento de frota (transporte público, escolar e viatura). */
@HiltViewModel
class FrotaViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val prefs: AppPreferences,
    private val api: ApiClient,
) : ViewModel() {

    /**
     * These are permission keys that pode looks for, by exact match, in the permissoes list
     * returned by the server.
     */
    companion object {
        const val PERM_PUBLICO = "aplicativo.mapeamento.transporte_publico"
        const val PERM_ESCOLAR = "aplicativo.mapeamento.transporte_escolar"
        const val PERM_VIATURA = "aplicativo.mapeamento.viatura"
    }

    private val _ui = MutableStateFlow(FrotaUi())
    val ui: StateFlow<FrotaUi> = _ui

    /**
     * This state is read from a static object on FrotaService rather than from this instance, so
     * it reflects a service that may have outlived an earlier ViewModel.
     */
    private val servico: FrotaState = FrotaService.state

    init {
        viewModelScope.launch {
            // Restaura sessão e frota salvas.
            val tok = prefs.appToken.first()
            val tipo = prefs.frotaTipo.first()
            // Non-blank service values take priority over saved ones. For example, if the service
            // tipo is "" and the saved tipo is "x", the UI shows "x".
            _ui.value = _ui.value.copy(
                logado = tok.isNotBlank(),
                nome = prefs.appNome.first(),
                email = prefs.appEmail.first(),
                telefone = prefs.appTelefone.first(),
                permissoes = prefs.appPerms.first(),
                tipo = servico.tipo.value.ifBlank { tipo },
                prefixo = servico.prefixo.value.ifBlank { prefs.frotaPrefixo.first() },
                rotulo = servico.rotulo.value.ifBlank { prefs.frotaRotulo.first() },
            )
            // Religa o serviço se havia uma frota iniciada e ele não está rodando.
            if (tipo.isNotBlank() && !servico.running.value) {
                // The restart uses the saved prefixo and rotulo, because the service is not
                // running and so has no values of its own.
                ligarServico(tipo, prefs.frotaPrefixo.first(), prefs.frotaRotulo.first())
            }
            // The saved token is re-checked against the server. On success the fresh profile is
            // saved again; the UI takes the new nome, telefone and permissoes but keeps the saved
            // email.
            if (tok.isNotBlank()) {
                try {
                    val me = api.appEu(tok)
                    prefs.setSessaoApp(tok, me.nome, me.email, me.telefone, me.permissoes)
                    _ui.value = _ui.value.copy(nome = me.nome, telefone = me.telefone, permissoes = me.permissoes)
                } catch (e: SessaoExpiradaException) {
                    sair("Sua sessão expirou — entre de novo.")
                } catch (_: Exception) {
                    // Outras falhas: mantém a sessão salva.
                }
            }
        }

        // Espelha o estado reportado pelo serviço.
        viewModelScope.launch {
            // Each flow gets its own coroutine, so all three are collected in parallel for as long
            // as the ViewModel lives.
            servico.posicoes.collect { n -> _ui.value = _ui.value.copy(posicoesEnviadas = n) }
        }
        viewModelScope.launch {
            servico.tipo.collect { t -> _ui.value = _ui.value.copy(tipo = t) }
        }
        viewModelScope.launch {
            servico.mensagem.collect { m ->
                if (m.isNotBlank()) {
                    val s = _ui.value
                    // Messages that contain "conexão" are shown as errors. Any other message
                    // becomes a notice and clears the current error. Blank messages are ignored.
                    _ui.value = if (m.contains("conexão")) s.copy(erro = m) else s.copy(erro = "", aviso = m)
                }
            }
        }
    }

    /**
     * Editing either field clears the previous error message.
     */
    fun setEmail(v: String) {
        _ui.value = _ui.value.copy(email = v, erro = "")
    }

    fun setSenha(v: String) {
        _ui.value = _ui.value.copy(senha = v, erro = "")
    }

    /** Entra com o e-mail e a senha do painel. */
    fun entrar() {
        val s = _ui.value
        // The email check only requires an "@", so "a@" passes. It uses the snapshot s, and the
        // coroutine below logs in with that same snapshot.
        if (!s.email.contains("@") || s.senha.isBlank()) {
            _ui.value = s.copy(erro = "Informe o e-mail e a senha do painel.")
            return
        }
        viewModelScope.launch {
            _ui.value = _ui.value.copy(entrando = true, erro = "", aviso = "")
            try {
                val sess = api.appLogin(s.email, s.senha)
                prefs.setSessaoApp(sess.token, sess.nome, sess.email, sess.telefone, sess.permissoes)
                _ui.value = _ui.value.copy(
                    logado = true,
                    nome = sess.nome,
                    telefone = sess.telefone,
                    permissoes = sess.permissoes,
                    senha = "",
                    aviso = if (sess.permissoes.isEmpty())
                        "Você entrou, mas seu perfil ainda não libera nenhum mapeamento." else "",
                )
            } catch (e: Exception) {
                // A null exception message falls back to a fixed text.
                _ui.value = _ui.value.copy(erro = e.message ?: "Falha ao entrar")
            }
            // Runs after both success and failure, so the entrando flag is always cleared.
            _ui.value = _ui.value.copy(entrando = false)
        }
    }

    /** Encerra a sessão. Se há frota iniciada, encerra o serviço primeiro. */
    fun sair(aviso: String = "") {
        viewModelScope.launch {
            // The service is stopped only if the UI shows an active fleet tipo.
            if (_ui.value.tipo.isNotBlank()) encerrarInterno()
            prefs.setSessaoApp("", "", "", "", emptyList())
            // Replaces the whole UI state with defaults, so only the passed aviso survives.
            _ui.value = FrotaUi(aviso = aviso)
        }
    }

    fun pode(perm: String) = perm in _ui.value.permissoes

    /** Inicia o mapeamento de [tipo] no servidor e liga o serviço. */
    fun iniciar(tipo: String) {
        viewModelScope.launch {
            _ui.value = _ui.value.copy(iniciando = tipo, erro = "", aviso = "")
            try {
                val tok = prefs.appToken.first()
                // The server receives the device id together with the requested tipo. The tipo,
                // prefixo and rotulo it returns are the values that get stored.
                val r = api.appIniciarMapeamento(tok, tipo, prefs.deviceId())
                // The fleet is saved before the service starts, so a later init can restart it
                // with the same values. The current telefone is saved along with it.
                prefs.setFrota(r.tipo, r.prefixo, r.rotulo, _ui.value.telefone)
                _ui.value = _ui.value.copy(
                    tipo = r.tipo, prefixo = r.prefixo, rotulo = r.rotulo, posicoesEnviadas = 0,
                    aviso = "${r.rotulo} ${r.prefixo} — a central já acompanha a posição.",
                )
                ligarServico(r.tipo, r.prefixo, r.rotulo)
            } catch (e: SessaoExpiradaException) {
                sair("Sua sessão expirou — entre de novo.")
            } catch (e: Exception) {
                _ui.value = _ui.value.copy(erro = e.message ?: "Falha ao iniciar")
            }
            _ui.value = _ui.value.copy(iniciando = "")
        }
    }

    /** Encerra o mapeamento e para o serviço neste aparelho. */
    fun encerrar() {
        viewModelScope.launch {
            encerrarInterno()
            // Clears the fleet fields locally; nome, permissoes and the session are kept.
            _ui.value = _ui.value.copy(tipo = "", prefixo = "", rotulo = "", posicoesEnviadas = 0, aviso = "Mapeamento encerrado neste aparelho.")
        }
    }

    private suspend fun encerrarInterno() {
        context.startService(
            Intent(context, FrotaService::class.java).apply { action = FrotaService.ACTION_STOP },
        )
        // Only the fleet entries are blanked. The telefone is written back unchanged.
        prefs.setFrota("", "", "", _ui.value.telefone)
    }

    private fun ligarServico(tipo: String, prefixo: String, rotulo: String) {
        // On Android, a service started this way must call startForeground shortly after it
        // starts.
        context.startForegroundService(
            Intent(context, FrotaService::class.java).apply {
                action = FrotaService.ACTION_START
                putExtra(FrotaService.EXTRA_TIPO, tipo)
                putExtra(FrotaService.EXTRA_PREFIXO, prefixo)
                putExtra(FrotaService.EXTRA_ROTULO, rotulo)
            },
        )
    }

}
