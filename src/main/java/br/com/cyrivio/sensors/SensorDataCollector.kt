package br.com.cyrivio.sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Coleta dados do acelerômetro em janelas.
 * Aplica filtro de gravidade para isolar instabilidade da pista/terreno.
 */
@Singleton
class SensorDataCollector @Inject constructor(
    @ApplicationContext private val context: Context
) : SensorEventListener {

    private val sensorManager = context.getSystemService(SensorManager::class.java)
    private val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    // Filtro de gravidade (low-pass filter para isolar aceleração "vibração")
    private val gravity = FloatArray(3)

    // Buffer de amostras da janela atual
    private val windowSamples = mutableListOf<FloatArray>() // [x, y, z] sem gravidade
    private val lock = Any()

    // Detector de IMPACTO — alimentado por cada amostra em onSensorChanged.
    private val impacto = ImpactDetector()

    /** Callback chamado a cada impacto novo: recebe o pico |az| (m/s²). */
    var onImpacto: ((Float) -> Unit)? = null

    /**
     * When this is false, start() registers nothing and windows stay empty, so
     * ComfortAlgorithm.analyze returns null for them.
     */
    val isAvailable: Boolean get() = accelerometer != null

    fun start() {
        // Zera o estado da sessão anterior: filtro de gravidade, detector de impacto e janela.
        // NaN marks the gravity filter as unseeded: the first reading seeds it.
        gravity.fill(Float.NaN)
        impacto.reset()
        // windowSamples is shared between onSensorChanged and getWindowAndReset, so every access
        // goes through lock.
        synchronized(lock) { windowSamples.clear() }
        accelerometer?.also { sensor ->
            sensorManager.registerListener(
                this,
                sensor,
                AlgorithmConfig.SENSOR_DELAY_US
            )
        }
    }

    fun stop() {
        sensorManager.unregisterListener(this)
        synchronized(lock) { windowSamples.clear() }
    }

    /**
     * Retorna a janela de amostras acumuladas desde última chamada e reinicia a janela.
     */
    fun getWindowAndReset(): List<FloatArray> = synchronized(lock) {
        // toList() copies the samples, so the returned list is unaffected by the clear that
        // follows.
        val samples = windowSamples.toList()
        windowSamples.clear()
        samples
    }

    /**
     * Estima a gravidade em cada eixo com um filtro passa-baixa e a subtrai da leitura do
     * acelerômetro; a amostra resultante [x, y, z] entra na janela e o eixo Z alimenta o
     * detector de impacto.
     */
    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type != Sensor.TYPE_ACCELEROMETER) return

        // Low-pass filter: estima gravidade
        if (gravity[0].isNaN()) event.values.copyInto(gravity, endIndex = 3)
        gravity[0] = AlgorithmConfig.GRAVITY_FILTER_ALPHA * gravity[0] + (1 - AlgorithmConfig.GRAVITY_FILTER_ALPHA) * event.values[0]
        gravity[1] = AlgorithmConfig.GRAVITY_FILTER_ALPHA * gravity[1] + (1 - AlgorithmConfig.GRAVITY_FILTER_ALPHA) * event.values[1]
        gravity[2] = AlgorithmConfig.GRAVITY_FILTER_ALPHA * gravity[2] + (1 - AlgorithmConfig.GRAVITY_FILTER_ALPHA) * event.values[2]

        // Subtrai gravidade → leitura isolada por eixo (dinâmica do veículo)
        val linear = floatArrayOf(
            event.values[0] - gravity[0],
            event.values[1] - gravity[1],
            event.values[2] - gravity[2]
        )

        synchronized(lock) { windowSamples.add(linear) }

        // Impacto em tempo real (eixo Z)
        if (impacto.onSample(linear[2], System.currentTimeMillis())) {
            // ultimoPico is read right after a true result, so it holds this impact's peak. The
            // callback runs inside the sensor callback.
            onImpacto?.invoke(impacto.ultimoPico)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
}
