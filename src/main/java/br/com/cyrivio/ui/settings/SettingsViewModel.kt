/*
 * Exposes stored app preferences to a settings screen as StateFlows and writes changes back in
 * coroutines on the view model scope. Upload settings also drive UploadScheduler. Turning uploads
 * on schedules periodic work and an immediate upload, both using the stored wifi-only value.
 * Turning them off cancels periodic work. Changing wifi-only reschedules only while uploads are
 * on.
 */
package br.com.cyrivio.ui.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.cyrivio.data.prefs.AppPreferences
import br.com.cyrivio.sync.UploadScheduler
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val prefs: AppPreferences,
) : ViewModel() {
    /**
     * Collectors see each initial value, such as 1f here, until the preference flow first emits.
     * WhileSubscribed stops collecting upstream once no subscriber remains.
     */
    val sensitivity: StateFlow<Float> = prefs.sensitivity.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), 1f)
    val highAccuracy: StateFlow<Boolean> = prefs.highAccuracy.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), true)
    val uploadEnabled: StateFlow<Boolean> = prefs.uploadEnabled.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), true)
    val wifiOnly: StateFlow<Boolean> = prefs.wifiOnly.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), true)
    val veiculo: StateFlow<String> = prefs.veiculo.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), "carro")
    val cameraAuto: StateFlow<Boolean> = prefs.cameraAuto.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), false)
    val urbanVision: StateFlow<Boolean> = prefs.urbanVision.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), false)

    /**
     * Each setter returns at once, and the StateFlows show the new value only after prefs emits
     * it.
     */
    fun setSensitivity(value: Float) { viewModelScope.launch { prefs.setSensitivity(value) } }
    fun setHighAccuracy(value: Boolean) { viewModelScope.launch { prefs.setHighAccuracy(value) } }
    fun setVeiculo(value: String) { viewModelScope.launch { prefs.setVeiculo(value) } }
    fun setCameraAuto(value: Boolean) { viewModelScope.launch { prefs.setCameraAuto(value) } }
    fun setUrbanVision(value: Boolean) { viewModelScope.launch { prefs.setUrbanVision(value) } }
    fun setUploadEnabled(value: Boolean) {
        viewModelScope.launch {
            prefs.setUploadEnabled(value)
            if (value) {
                // Reads wifiOnly straight from prefs with first(), so it gets the stored value
                // rather than a StateFlow default that may not have been replaced yet.
                UploadScheduler.schedulePeriodic(context, prefs.wifiOnly.first())
                // dispara um envio imediato
                UploadScheduler.uploadNow(context, prefs.wifiOnly.first())
            } else UploadScheduler.cancelPeriodic(context)
        }
    }
    fun setWifiOnly(value: Boolean) {
        viewModelScope.launch {
            prefs.setWifiOnly(value)
            // Reschedules only while uploads are enabled. When they are off, changing this setting
            // schedules nothing.
            if (prefs.uploadEnabled.first()) UploadScheduler.schedulePeriodic(context, value)
        }
    }
}
