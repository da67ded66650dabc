package br.com.cyrivio.service

import br.com.cyrivio.domain.model.ComfortLevel
import br.com.cyrivio.domain.model.ComfortReading
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Estado observável da medição. */
class MeasurementState {
    private val _isRunning = MutableStateFlow(false)
    val isRunning: StateFlow<Boolean> = _isRunning

    private val _lastReading = MutableStateFlow<ComfortReading?>(null)
    val lastReading: StateFlow<ComfortReading?> = _lastReading

    private val _currentLevel = MutableStateFlow(ComfortLevel.UNKNOWN)
    val currentLevel: StateFlow<ComfortLevel> = _currentLevel

    private val _readingCount = MutableStateFlow(0)
    val readingCount: StateFlow<Int> = _readingCount

    /** Velocidade atual em m/s. */
    private val _currentSpeedMs = MutableStateFlow(0f)
    val currentSpeedMs: StateFlow<Float> = _currentSpeedMs

    /** Contagem de fotos automáticas. */
    private val _fotosAutomaticas = MutableStateFlow(0)
    val fotosAutomaticas: StateFlow<Int> = _fotosAutomaticas

    /** Contagem de impactos registrados. */
    private val _impactos = MutableStateFlow(0)
    val impactos: StateFlow<Int> = _impactos

    /** Indica se a câmera está capturando. */
    private val _cameraAtiva = MutableStateFlow(false)
    val cameraAtiva: StateFlow<Boolean> = _cameraAtiva

    /** Fotos visuais registradas nesta medição. */
    private val _fotosVisuais = MutableStateFlow(0)
    val fotosVisuais: StateFlow<Int> = _fotosVisuais

    /**
     * Stopping clears the level, speed and camera flag. readingCount, fotosAutomaticas and
     * impactos are never reset in this class. Starting resets only fotosVisuais.
     */
    fun setRunning(running: Boolean) {
        _isRunning.value = running
        if (!running) {
            _currentLevel.value = ComfortLevel.UNKNOWN
            _currentSpeedMs.value = 0f
            _cameraAtiva.value = false
        } else {
            // Nova medição: zera a contagem de fotos visuais.
            _fotosVisuais.value = 0
        }
    }

    /** Sinaliza que a câmera iniciou/ encerrou a captura. */
    fun setCameraAtiva(ativa: Boolean) {
        _cameraAtiva.value = ativa
    }

    /** Conta uma foto visual; o score não é usado. */
    fun setFotoVisual(@Suppress("UNUSED_PARAMETER") score: Float) {
        _fotosVisuais.value = _fotosVisuais.value + 1
    }

    /**
     * speedMs is taken as m/s, the unit currentSpeedMs uses.
     */
    fun setReading(reading: ComfortReading) {
        _lastReading.value = reading
        _currentLevel.value = reading.comfortLevel
        _currentSpeedMs.value = reading.speedMs
        _readingCount.value = _readingCount.value + 1
    }

    /** Atualiza a velocidade quando não há leitura disponível. */
    fun setNoData(speedMs: Float) {
        _currentSpeedMs.value = speedMs
        _currentLevel.value = ComfortLevel.UNKNOWN
    }

    /** Conta uma foto automática. */
    fun setFotoAutomatica(@Suppress("UNUSED_PARAMETER") picoMs2: Float) {
        _fotosAutomaticas.value = _fotosAutomaticas.value + 1
    }

    /** Conta um impacto. */
    fun setImpacto(@Suppress("UNUSED_PARAMETER") picoMs2: Float) {
        _impactos.value = _impactos.value + 1
    }
}
