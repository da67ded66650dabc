/*
 * Plain value holder for four string fields; equality compares all four.
 */
package br.com.cyrivio.data.remote

data class FrotaRegistro(
    val tipo: String, val prefixo: String, val municipio: String, val rotulo: String
)
