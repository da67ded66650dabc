/*
 * Drives the driver screen that puts a bus on the passengers' map. It keeps a MotoristaUi state
 * flow, asks the API to start a trip, saves the line and prefix in preferences, and starts the
 * foreground MotoristaService that sends positions. On creation it restores the saved line and
 * restarts the service if it is not running. It then copies the service's shared flows (position
 * count, active line, messages) into the UI. Ending a trip stops the service, notifies the API and
 * clears the saved line.
 */
package br.com.cyrivio.ui.onibus

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.cyrivio.data.prefs.AppPreferences
import br.com.cyrivio.data.remote.ApiClient
import br.com.cyrivio.data.remote.encerrarViagem
import br.com.cyrivio.data.remote.iniciarViagem
import br.com.cyrivio.service.MotoristaService
import br.com.cyrivio.service.MotoristaState
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class MotoristaViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val prefs: AppPreferences,
    private val api: ApiClient,
) : ViewModel() {

    private val _ui = MutableStateFlow(MotoristaUi())
    val ui: StateFlow<MotoristaUi> = _ui

    /**
     * Shared state object of the service, read directly; the view model only collects its flows.
     */
    private val servico: MotoristaState = MotoristaService.state

    init {
        viewModelScope.launch {
            val linha = prefs.onibusLinha.first()
            val prefixo = prefs.onibusPrefixo.first()
            // Values from the running service win, and preferences fill in only when those are
            // blank: if the service holds line "A" and preferences hold "B", the UI shows "A".
            _ui.value = _ui.value.copy(linhaAtiva = servico.linhaAtiva.value.ifBlank { linha }, prefixo = servico.prefixo.value.ifBlank { prefixo })
            // Se a viagem foi salva, retoma/garante o serviço de envio.
            if (linha.isNotBlank() && !servico.running.value) ligarServico(linha, prefixo)
        }
        viewModelScope.launch { servico.posicoes.collect { n -> _ui.value = _ui.value.copy(posicoesEnviadas = n) } }
        viewModelScope.launch { servico.linhaAtiva.collect { l -> _ui.value = _ui.value.copy(linhaAtiva = l) } }
        viewModelScope.launch {
            servico.mensagem.collect { msg ->
                if (msg.isNotBlank()) {
                    // Mensagens sobre conexão vão para o erro; as demais viram aviso.
                    val falha = msg.contains("conexão")
                    // Blank messages are ignored. A connection message keeps the current aviso,
                    // and any other message clears erro.
                    _ui.value = _ui.value.copy(
                        erro = if (falha) msg else "",
                        aviso = if (falha) _ui.value.aviso else msg,
                    )
                }
            }
        }
    }

    fun setCodigo(v: String) { _ui.value = _ui.value.copy(codigo = v, erro = "") }
    fun setPrefixo(v: String) { _ui.value = _ui.value.copy(prefixo = v) }

    /** Assume a linha pelo código e aparece no mapa. */
    fun assumirLinha() {
        // The state is captured before launching, so the code and prefix sent are the ones present
        // at the tap, even if the fields change during the request.
        val cur = _ui.value
        if (cur.codigo.isBlank()) { _ui.value = cur.copy(erro = "Digite o código da linha"); return }
        viewModelScope.launch {
            _ui.value = _ui.value.copy(enviando = true, erro = "")
            try {
                // The returned line, not the typed code, is what gets saved, shown and passed to
                // the service.
                val linha = api.iniciarViagem(prefs.deviceId(), cur.codigo, cur.prefixo)
                prefs.setOnibusLinha(linha)
                prefs.setOnibusPrefixo(cur.prefixo)
                _ui.value = _ui.value.copy(
                    linhaAtiva = linha,
                    codigo = "",
                    posicoesEnviadas = 0,
                    aviso = "Os passageiros já veem este ônibus no mapa.",
                )
                // Preferences are written before the service starts, so a new view model finds the
                // line and resumes sending.
                ligarServico(linha, cur.prefixo)
            } catch (e: Exception) {
                _ui.value = _ui.value.copy(erro = e.message ?: "Falha ao iniciar")
            }
            // Runs after both success and a caught failure, so the sending flag is always cleared.
            _ui.value = _ui.value.copy(enviando = false)
        }
    }

    /** Encerra a viagem: o ônibus some do mapa dos passageiros. */
    fun encerrarViagem() {
        viewModelScope.launch {
            // The stop is sent before the API call, so position sending stops even if that call
            // fails.
            context.startService(Intent(context, MotoristaService::class.java).apply { action = MotoristaService.ACTION_STOP })
            try { api.encerrarViagem(prefs.deviceId()) } catch (_: Exception) { /* encerra localmente mesmo se a chamada falhar */ }
            // Only the line is cleared, not the prefix, so init will not restart the service.
            prefs.setOnibusLinha("")
            _ui.value = _ui.value.copy(linhaAtiva = "", posicoesEnviadas = 0, aviso = "Viagem encerrada. O ônibus saiu do mapa.")
        }
    }

    private fun ligarServico(linha: String, prefixo: String) {
        context.startForegroundService(Intent(context, MotoristaService::class.java).apply {
            action = MotoristaService.ACTION_START
            putExtra(MotoristaService.EXTRA_LINHA, linha)
            putExtra(MotoristaService.EXTRA_PREFIXO, prefixo)
        })
    }
}
