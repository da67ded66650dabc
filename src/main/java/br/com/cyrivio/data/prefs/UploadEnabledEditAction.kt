/*
 * Acts as a preferences edit function that stores the main upload toggle under its key and
 * replaces any earlier value.
 */
package br.com.cyrivio.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

/** Toggle principal de upload. */
internal class UploadEnabledEditAction(
    private val value: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p: MutablePreferences) {
        p[AppPreferences.Keys.UPLOAD_ENABLED] = value
    }
}
