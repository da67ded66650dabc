/*
 * Stores an app session. The token, operator name, email and phone each go to their own key, and
 * the permission list is flattened into one stored string.
 */
package br.com.cyrivio.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

/** Sessão do app (token + dados do operador) + permissões. */
internal class SessaoAppEditAction(
    private val token: String,
    private val nome: String,
    private val email: String,
    private val telefone: String,
    private val perms: List<String>,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p: MutablePreferences) {
        p[AppPreferences.Keys.APP_TOKEN] = token
        p[AppPreferences.Keys.APP_NOME] = nome
        p[AppPreferences.Keys.APP_EMAIL] = email
        p[AppPreferences.Keys.APP_TELEFONE] = telefone
        // Permissions are joined with commas: ["a", "b"] becomes "a,b", and an empty list becomes
        // an empty string.
        p[AppPreferences.Keys.APP_PERMS] = perms.joinToString(",")
    }
}
