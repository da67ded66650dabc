/*
 * Holds a fleet type, prefix, label and phone. When invoked with mutable preferences, it writes
 * each one to its own key and replaces whatever those keys held, empty strings included.
 */
package br.com.cyrivio.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

/** Frota adotada: tipo, prefixo, rótulo e telefone. */
internal class FrotaEditAction(
    private val tipo: String,
    private val prefixo: String,
    private val rotulo: String,
    private val telefone: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p: MutablePreferences) {
        p[AppPreferences.Keys.FROTA_TIPO] = tipo
        p[AppPreferences.Keys.FROTA_PREFIXO] = prefixo
        p[AppPreferences.Keys.FROTA_ROTULO] = rotulo
        p[AppPreferences.Keys.FROTA_TELEFONE] = telefone
    }
}
