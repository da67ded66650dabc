/*
 * Acts as a preferences edit function that writes the captured float under the sensitivity key,
 * with no range check on the value.
 */
package br.com.cyrivio.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

/** Sensibilidade do detector. */
internal class SensitivityEditAction(
    private val value: Float,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p: MutablePreferences) {
        p[AppPreferences.Keys.SENSITIVITY] = value
    }
}
