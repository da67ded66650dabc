/*
 * Holds the fleet service's status as read-only StateFlows backed by private mutable ones, which
 * change only through its five methods. iniciar resets the counter and the message and sets
 * running last. posicaoEnviada increments the counter and clears the message, and semConexao sets
 * only the message. desvinculado and encerrar both clear the type and running, while desvinculado
 * also leaves a message asking to register again.
 */
package br.com.cyrivio.service

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Estado observável do serviço de frota (operador em serviço). */
class FrotaState {
    private val _running = MutableStateFlow(false)
    val running: StateFlow<Boolean> = _running

    private val _tipo = MutableStateFlow("")      // viatura | escolar | publico
    val tipo: StateFlow<String> = _tipo

    private val _prefixo = MutableStateFlow("")
    val prefixo: StateFlow<String> = _prefixo

    private val _rotulo = MutableStateFlow("")
    val rotulo: StateFlow<String> = _rotulo

    /**
     * Successful sends since the last iniciar. Only iniciar resets it, so after a stop it keeps
     * its final value.
     */
    private val _posicoes = MutableStateFlow(0)
    val posicoes: StateFlow<Int> = _posicoes

    private val _mensagem = MutableStateFlow("")
    val mensagem: StateFlow<String> = _mensagem

    fun iniciar(tipo: String, prefixo: String, rotulo: String) {
        _tipo.value = tipo
        _prefixo.value = prefixo
        _rotulo.value = rotulo
        _posicoes.value = 0
        _mensagem.value = ""
        _running.value = true
    }

    fun posicaoEnviada() {
        _posicoes.value = _posicoes.value + 1
        // Clearing here removes a connection-failure notice as soon as one send succeeds.
        _mensagem.value = ""
    }

    fun semConexao() {
        _mensagem.value = "Sem conexão — tentando de novo"
    }

    fun desvinculado() {
        _tipo.value = ""
        _running.value = false
        _mensagem.value = "Este aparelho não está mais vinculado. Registre de novo."
    }

    /**
     * Message, prefix and label are kept, so a connection-failure notice stays visible until the
     * next iniciar.
     */
    fun encerrar() {
        _tipo.value = ""
        _running.value = false
    }
}
