/*
 * Immutable state holder with text fields, a sending flag and a counter; all fields have defaults.
 */
package br.com.cyrivio.ui.onibus

data class MotoristaUi(
    val codigo: String = "",
    val prefixo: String = "",
    val linhaAtiva: String = "",
    val enviando: Boolean = false,
    val posicoesEnviadas: Int = 0,
    val erro: String = "",
    val aviso: String = ""
)
