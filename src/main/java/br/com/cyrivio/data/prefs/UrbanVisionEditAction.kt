/*
 * Acts as a preferences edit function that stores the urban vision toggle under its key and
 * replaces any earlier value.
 */
package br.com.cyrivio.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

/** Toggle de visão urbana. */
internal class UrbanVisionEditAction(
    private val value: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p: MutablePreferences) {
        p[AppPreferences.Keys.URBAN_VISION] = value
    }
}
