package br.com.cyrivio.service

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Estado publicado da sessão do motorista: se a viagem está ativa, linha,
 * prefixo, posições enviadas e a última mensagem.
 */
class MotoristaState {

    private val _running = MutableStateFlow(false)
    val running: StateFlow<Boolean> = _running

    private val _linhaAtiva = MutableStateFlow("")
    val linhaAtiva: StateFlow<String> = _linhaAtiva

    private val _prefixo = MutableStateFlow("")
    val prefixo: StateFlow<String> = _prefixo

    private val _posicoes = MutableStateFlow(0)
    val posicoes: StateFlow<Int> = _posicoes

    private val _mensagem = MutableStateFlow("")
    val mensagem: StateFlow<String> = _mensagem

    fun iniciar(linha: String, prefixo: String) {
        _linhaAtiva.value = linha
        _prefixo.value = prefixo
        _posicoes.value = 0
        _mensagem.value = ""
        // Set last, so a collector that reacts to running sees the new line and prefix.
        _running.value = true
    }

    fun posicaoEnviada() {
        _posicoes.value++
        _mensagem.value = ""
    }

    fun semConexao() {
        _mensagem.value = "Sem conexão — tentando de novo"
    }

    /** A central encerrou a viagem; o aviso fica em mensagem. */
    fun encerradaPelaCentral() {
        // The message stays so the reason for the stop remains visible; only iniciar clears it.
        _linhaAtiva.value = ""
        _running.value = false
        _mensagem.value = "A central encerrou esta viagem."
    }

    /**
     * The message and prefix keep their values until the next iniciar.
     */
    fun encerrar() {
        _linhaAtiva.value = ""
        _running.value = false
    }
}
