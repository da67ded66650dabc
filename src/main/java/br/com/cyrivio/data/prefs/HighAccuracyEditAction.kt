/*
 * Acts as a preferences edit function that stores the captured high-accuracy flag under its key
 * and replaces any earlier value.
 */
package br.com.cyrivio.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

/** Alta acurácia GPS — toggle. */
internal class HighAccuracyEditAction(
    private val value: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p: MutablePreferences) {
        p[AppPreferences.Keys.HIGH_ACCURACY] = value
    }
}
