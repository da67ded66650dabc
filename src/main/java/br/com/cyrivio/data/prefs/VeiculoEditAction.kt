/*
 * Acts as a preferences edit function that stores the captured vehicle string under its key as
 * given, with no validation.
 */
package br.com.cyrivio.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

/** Veículo operacional. */
internal class VeiculoEditAction(
    private val value: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p: MutablePreferences) {
        p[AppPreferences.Keys.VEICULO] = value
    }
}
