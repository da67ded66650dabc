/*
 * Connects the main screen to the background measurement service and the camera. Measurement and
 * camera status are re-exposed from the shared MeasurementService.state, so observers see whatever
 * the service writes there. Start and stop are sent as intents carrying action strings. The
 * real-time camera preference goes through AppPreferences, and preview surfaces are passed on to
 * the camera.
 */
package br.com.cyrivio.ui.main

import android.content.Context
import android.content.Intent
import androidx.camera.core.Preview
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.cyrivio.camera.PotholeCamera
import br.com.cyrivio.data.prefs.AppPreferences
import br.com.cyrivio.domain.model.ComfortLevel
import br.com.cyrivio.domain.model.ComfortReading
import br.com.cyrivio.domain.repository.ReadingRepository
import br.com.cyrivio.service.MeasurementService
import br.com.cyrivio.service.MeasurementState
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class MainViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: ReadingRepository,
    private val prefs: AppPreferences,
    private val camera: PotholeCamera,
) : ViewModel() {

    private val state: MeasurementState = MeasurementService.state

    val isRunning: StateFlow<Boolean>           = state.isRunning
    val currentLevel: StateFlow<ComfortLevel>   = state.currentLevel
    val lastReading: StateFlow<ComfortReading?> = state.lastReading
    val readingCount: StateFlow<Int>            = state.readingCount
    val currentSpeedMs: StateFlow<Float>        = state.currentSpeedMs

    // Estado da câmera visual
    val cameraAtiva: StateFlow<Boolean>   = state.cameraAtiva
    val fotosVisuais: StateFlow<Int>      = state.fotosVisuais

    // Preferência: câmera em tempo real.
    val cameraTempoReal: StateFlow<Boolean> = prefs.cameraTempoReal
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Keeps the repository query alive for 5 seconds after the last observer leaves, so a short
     * gap such as a rotation does not restart it; empty until the first emission.
     */
    val totalReadings: StateFlow<List<ComfortReading>> = repository.getAllReadings()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun startMeasurement() {
        val intent = Intent(context, MeasurementService::class.java).apply {
            action = MeasurementService.ACTION_START
        }
        // With startForegroundService, on Android 8 and later the started service must call
        // startForeground promptly or the system stops the app.
        context.startForegroundService(intent)
    }

    fun stopMeasurement() {
        val intent = Intent(context, MeasurementService::class.java).apply {
            action = MeasurementService.ACTION_STOP
        }
        // Stop is sent through startService with ACTION_STOP, not stopService, so the service
        // receives it as a command.
        context.startService(intent)
    }

    fun setCameraTempoReal(v: Boolean) {
        // The write is asynchronous: cameraTempoReal changes only once the preferences flow emits
        // the new value.
        viewModelScope.launch { prefs.setCameraTempoReal(v) }
    }

    /** Liga o preview da câmera à superfície dada, ou o desliga com null. */
    fun anexarPreview(surface: Preview.SurfaceProvider?) {
        // cameraPreviewDisposable calls this with null when its Compose effect is disposed.
        camera.anexarPreview(surface)
    }
}
