/*
 * Acts as a preferences edit function that stores the captured bus line string under its key as
 * given, with no validation.
 */
package br.com.cyrivio.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

/** Número de linha do ônibus. */
internal class OnibusLinhaEditAction(
    private val value: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p: MutablePreferences) {
        p[AppPreferences.Keys.ONIBUS_LINHA] = value
    }
}
