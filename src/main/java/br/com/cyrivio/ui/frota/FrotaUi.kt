/*
 * Holds one immutable snapshot of screen state: login data, progress flags, a sent-positions
 * counter and message text, all defaulting to empty, false or zero.
 */
package br.com.cyrivio.ui.frota

/**
 * All fields are vals, so any change needs a new instance, such as one made with the generated
 * copy.
 */
data class FrotaUi(
    val logado: Boolean = false,
    val nome: String = "",
    val telefone: String = "",
    val permissoes: List<String> = emptyList(),
    val email: String = "",
    val senha: String = "",
    val entrando: Boolean = false,
    val tipo: String = "",
    val prefixo: String = "",
    val rotulo: String = "",
    val iniciando: String = "",
    val posicoesEnviadas: Int = 0,
    val erro: String = "",
    val aviso: String = "",
)
