/*
 * Acts as a preferences edit function that stores the captured bus prefix string under its key as
 * given, with no validation.
 */
package br.com.cyrivio.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

/** Prefixo do ônibus. */
internal class OnibusPrefixoEditAction(
    private val value: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p: MutablePreferences) {
        p[AppPreferences.Keys.ONIBUS_PREFIXO] = value
    }
}
