/*
 * Keeps the app's settings, fleet identity, session data and a device identifier in one
 * Preferences DataStore and hands them to callers. Each readable value is a Flow mapped from the
 * same data stream, so it emits again whenever any key in the store changes. It falls back to a
 * fixed default while its key has never been written. Writes go through suspend setters, and each
 * setter is a single DataStore edit, so the fleet and session groups are always written together.
 * The permission list is stored as one comma-joined string and split again on read, and the device
 * identifier is created on first request and reused after that.
 */
package br.com.cyrivio.data.prefs

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** The app's single preferences store, kept in the file "settings". */
private val Context.dataStore by preferencesDataStore(name = "settings")

@Singleton
class AppPreferences @Inject constructor(
    @ApplicationContext private val context: Context
) {
    // These key names are the strings saved on disk, so renaming one leaves values saved under the
    // old name unread.
    internal object Keys {
        val SENSITIVITY    = floatPreferencesKey("sensitivity")
        val HIGH_ACCURACY  = booleanPreferencesKey("high_accuracy")
        val UPLOAD_ENABLED = booleanPreferencesKey("upload_enabled")
        val WIFI_ONLY      = booleanPreferencesKey("wifi_only")
        val CAMERA_AUTO      = booleanPreferencesKey("camera_auto")
        val CAMERA_TEMPO_REAL = booleanPreferencesKey("camera_tempo_real")
        val URBAN_VISION     = booleanPreferencesKey("urban_vision")
        val VEICULO        = stringPreferencesKey("veiculo")
        val ONIBUS_LINHA   = stringPreferencesKey("onibus_linha")       // código da linha escolhida
        val ONIBUS_PREFIXO = stringPreferencesKey("onibus_prefixo")     // prefixo do ônibus
        // Identidade de frota
        val FROTA_TIPO     = stringPreferencesKey("frota_tipo")
        val FROTA_PREFIXO  = stringPreferencesKey("frota_prefixo")      // prefixo do veículo
        val FROTA_ROTULO   = stringPreferencesKey("frota_rotulo")       // rótulo exibido
        val FROTA_TELEFONE = stringPreferencesKey("frota_telefone")     // contato
        val DEVICE_ID      = stringPreferencesKey("device_id")
        // Sessão do aplicativo
        val APP_TOKEN     = stringPreferencesKey("app_token")
        val APP_NOME      = stringPreferencesKey("app_nome")
        val APP_EMAIL     = stringPreferencesKey("app_email")
        val APP_TELEFONE  = stringPreferencesKey("app_telefone")
        val APP_PERMS     = stringPreferencesKey("app_perms")    // lista separada por vírgula
        val ONBOARDING_DONE = booleanPreferencesKey("onboarding_done")
    }

    // Defaults apply only while a key is absent: a fresh install reads sensitivity as 0.5, high
    // accuracy, Wi-Fi-only and real-time camera as true, upload, auto camera and urban vision as
    // false, and veiculo as "carro".
    val sensitivity: Flow<Float>    = context.dataStore.data.map { it[Keys.SENSITIVITY] ?: 0.5f }
    val highAccuracy: Flow<Boolean> = context.dataStore.data.map { it[Keys.HIGH_ACCURACY] ?: true }
    val uploadEnabled: Flow<Boolean> = context.dataStore.data.map { it[Keys.UPLOAD_ENABLED] ?: false }
    val wifiOnly: Flow<Boolean>     = context.dataStore.data.map { it[Keys.WIFI_ONLY] ?: true }
    val cameraAuto: Flow<Boolean>      = context.dataStore.data.map { it[Keys.CAMERA_AUTO] ?: false }
    val cameraTempoReal: Flow<Boolean> = context.dataStore.data.map { it[Keys.CAMERA_TEMPO_REAL] ?: true }
    val urbanVision: Flow<Boolean>     = context.dataStore.data.map { it[Keys.URBAN_VISION] ?: false }
    val veiculo: Flow<String>       = context.dataStore.data.map { it[Keys.VEICULO] ?: "carro" }
    // An empty string stands for an unset text value here, so callers cannot tell an unset value
    // from one saved as empty.
    val onibusLinha: Flow<String>   = context.dataStore.data.map { it[Keys.ONIBUS_LINHA] ?: "" }
    val onibusPrefixo: Flow<String> = context.dataStore.data.map { it[Keys.ONIBUS_PREFIXO] ?: "" }

    val frotaTipo: Flow<String>     = context.dataStore.data.map { it[Keys.FROTA_TIPO] ?: "" }
    val frotaPrefixo: Flow<String>  = context.dataStore.data.map { it[Keys.FROTA_PREFIXO] ?: "" }
    val frotaRotulo: Flow<String>   = context.dataStore.data.map { it[Keys.FROTA_ROTULO] ?: "" }
    val frotaTelefone: Flow<String> = context.dataStore.data.map { it[Keys.FROTA_TELEFONE] ?: "" }

    val appToken: Flow<String>     = context.dataStore.data.map { it[Keys.APP_TOKEN]    ?: "" }
    val appNome: Flow<String>      = context.dataStore.data.map { it[Keys.APP_NOME]     ?: "" }
    val appEmail: Flow<String>     = context.dataStore.data.map { it[Keys.APP_EMAIL]    ?: "" }
    val appTelefone: Flow<String>  = context.dataStore.data.map { it[Keys.APP_TELEFONE] ?: "" }
    // Empty pieces are dropped after splitting, so an absent or empty value reads as an empty list
    // rather than a list holding one empty string. For example, "a,,b" reads as [a, b].
    val appPerms: Flow<List<String>> = context.dataStore.data.map {
        (it[Keys.APP_PERMS] ?: "").split(",").filter { s -> s.isNotEmpty() }
    }

    /** True once the onboarding has been finished or skipped. */
    val onboardingDone: Flow<Boolean> = context.dataStore.data.map { it[Keys.ONBOARDING_DONE] ?: false }

    // Each setter returns the Preferences snapshot produced by its edit, and the change is then
    // emitted by every Flow above, not only the matching one.
    suspend fun setSensitivity(value: Float) = context.dataStore.edit { it[Keys.SENSITIVITY] = value }
    suspend fun setHighAccuracy(value: Boolean) = context.dataStore.edit { it[Keys.HIGH_ACCURACY] = value }
    suspend fun setUploadEnabled(value: Boolean) = context.dataStore.edit { it[Keys.UPLOAD_ENABLED] = value }
    suspend fun setWifiOnly(value: Boolean) = context.dataStore.edit { it[Keys.WIFI_ONLY] = value }
    suspend fun setCameraAuto(value: Boolean) = context.dataStore.edit { it[Keys.CAMERA_AUTO] = value }
    suspend fun setCameraTempoReal(value: Boolean) = context.dataStore.edit { it[Keys.CAMERA_TEMPO_REAL] = value }
    suspend fun setUrbanVision(value: Boolean) = context.dataStore.edit { it[Keys.URBAN_VISION] = value }
    suspend fun setVeiculo(value: String) = context.dataStore.edit { it[Keys.VEICULO] = value }
    suspend fun setOnboardingDone(value: Boolean) = context.dataStore.edit { it[Keys.ONBOARDING_DONE] = value }
    suspend fun setOnibusLinha(value: String) = context.dataStore.edit { it[Keys.ONIBUS_LINHA] = value }
    suspend fun setOnibusPrefixo(value: String) = context.dataStore.edit { it[Keys.ONIBUS_PREFIXO] = value }
    // All four fleet fields are written in one edit, so a reader sees either the whole old set or
    // the whole new set, never a mix.
    suspend fun setFrota(tipo: String, prefixo: String, rotulo: String, telefone: String) =
        context.dataStore.edit {
            it[Keys.FROTA_TIPO] = tipo; it[Keys.FROTA_PREFIXO] = prefixo
            it[Keys.FROTA_ROTULO] = rotulo; it[Keys.FROTA_TELEFONE] = telefone
        }

    // The session fields are replaced together in one edit. The perms list is joined with commas,
    // so ["x", "y"] is stored as "x,y" and comes back through appPerms as the same list.
    suspend fun setSessaoApp(token: String, nome: String, email: String, telefone: String, perms: List<String>) =
        context.dataStore.edit {
            it[Keys.APP_TOKEN]    = token
            it[Keys.APP_NOME]     = nome
            it[Keys.APP_EMAIL]    = email
            it[Keys.APP_TELEFONE] = telefone
            it[Keys.APP_PERMS]    = perms.joinToString(",")
        }

    /** Identificador anônimo e estável do aparelho — gerado uma vez na primeira chamada. */
    suspend fun deviceId(): String {
        // The fast path reads the current snapshot once, and an existing id is returned without
        // any write.
        val atual = context.dataStore.data.first()[Keys.DEVICE_ID]
        if (atual != null) return atual
        val novo = UUID.randomUUID().toString()
        // Stored only if no concurrent first call stored one meanwhile; the stored id is returned.
        return context.dataStore.edit {
            // DataStore runs edits one at a time against the latest data, so this check sees an id
            // stored after the read above. The later non-null assertion holds because the key is
            // either already present or set on this line.
            if (Keys.DEVICE_ID !in it) it[Keys.DEVICE_ID] = novo
        }[Keys.DEVICE_ID]!!
    }
}
