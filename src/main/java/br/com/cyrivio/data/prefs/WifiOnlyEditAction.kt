/*
 * Acts as a preferences edit function that stores the Wi-Fi-only toggle under its key and replaces
 * any earlier value.
 */
package br.com.cyrivio.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

/** Wi-Fi only — toggle do transmissor. */
internal class WifiOnlyEditAction(
    private val value: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p: MutablePreferences) {
        p[AppPreferences.Keys.WIFI_ONLY] = value
    }
}
