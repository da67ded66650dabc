package br.com.cyrivio.sensors

import br.com.cyrivio.domain.model.ComfortLevel
import br.com.cyrivio.domain.model.ComfortReading
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Algoritmo principal de análise de conforto em rodagem.
 * Processa uma janela de dados do acelerômetro (já gravidade-corrigidos)
 * e retorna um ComfortReading com score 0-100.
 */
@Singleton
class ComfortAlgorithm @Inject constructor() {

    /**
     * Returns null, discarding the window, when it has too few samples, its speed is outside
     * 1.4–42 m/s, or its accuracy is worse than 25 m. An accuracy of 0 (unknown) passes.
     */
    fun analyze(window: SensorWindow): ComfortReading? {
        if (window.samples.size < AlgorithmConfig.MIN_SAMPLES_PER_WINDOW) return null
        if (window.speedMs < AlgorithmConfig.MIN_SPEED_MS) return null
        if (window.speedMs > AlgorithmConfig.MAX_SPEED_MS) return null
        if (window.accuracyM > AlgorithmConfig.MAX_ACCURACY_M) return null

        // 1. RMS vertical (Z) e horizontal (módulo X/Y), combinados pelos pesos
        val verticalRms = calculateRms(window.samples.map { it[2] })
        val horizontalRms = calculateHorizontalRms(window.samples)
        // The weights sum to 1.0, so the combined value stays on the same m/s² scale as RMS_LOW
        // and RMS_HIGH.
        val combinedRms = verticalRms * AlgorithmConfig.WEIGHT_VERTICAL +
            horizontalRms * AlgorithmConfig.WEIGHT_HORIZONTAL

        // 2. Ajusta pela velocidade e converte RMS em score 0-100 (interpolação linear entre limiares)
        val rmsAjustado = normalizeBySpeed(combinedRms, window.speedMs)
        val scoreBruto = rmsToScore(rmsAjustado)

        // 3. Confiança da leitura (usado para pesagem no crowd-sourcing)
        val confidence = calculateConfidence(window)

        // 4. Classifica score em cor
        val comfortLevel = ComfortLevel.fromScore(scoreBruto)

        // rmsVertical holds the vertical RMS only, before weighting and before the speed adjustment.
        return ComfortReading(
            timestamp = window.timestamp,
            latitude = window.latitude,
            longitude = window.longitude,
            speedMs = window.speedMs,
            comfortScore = scoreBruto,
            confidenceScore = confidence,
            comfortLevel = comfortLevel,
            rmsVertical = verticalRms,
            rmsHorizontal = horizontalRms,
            sampleCount = window.samples.size,
        )
    }

    /**
     * Calcula RMS a partir de uma lista de valores de amplitude.
     */
    private fun calculateRms(values: List<Float>): Float {
        if (values.isEmpty()) return 0f
        val sumSquares = values.sumOf { (it * it).toDouble() }
        return sqrt((sumSquares / values.size)).toFloat()
    }

    private fun calculateHorizontalRms(samples: List<FloatArray>): Float {
        // Uses the per-sample X/Y magnitude, so the result equals sqrt(mean(x² + y²)).
        return calculateRms(samples.map { sample -> sqrt(sample[0] * sample[0] + sample[1] * sample[1]) })
    }

    /**
     * Ajusta o RMS pela velocidade: fator (SPEED_REF_MS / velocidade)^SPEED_NORM_EXPONENT,
     * limitado a [1/SPEED_NORM_MAX_FACTOR, SPEED_NORM_MAX_FACTOR]. Abaixo da referência o RMS
     * é aumentado, acima dela é reduzido.
     */
    private fun normalizeBySpeed(rms: Float, speedMs: Float): Float {
        // For example, at 8 m/s the factor is (16.7 / 8)^0.25 ≈ 1.20. At 42 m/s it is about 0.79.
        // Below about 2.55 m/s, 1.6^4 = 6.55 is exceeded and the cap applies. The coerceAtLeast
        // keeps a zero speed from dividing by zero.
        val fator = (AlgorithmConfig.SPEED_REF_MS / speedMs.coerceAtLeast(AlgorithmConfig.MIN_SPEED_MS))
            .toDouble()
            .pow(AlgorithmConfig.SPEED_NORM_EXPONENT.toDouble())
            .toFloat()
        // 0.625 is 1 / SPEED_NORM_MAX_FACTOR, so change the two together.
        return rms * fator.coerceIn(0.625f, AlgorithmConfig.SPEED_NORM_MAX_FACTOR)
    }

    /**
     * Converte RMS ponderado em score 0-100 por interpolação linear:
     * [AlgorithmConfig.RMS_LOW] ou menos → 100, [AlgorithmConfig.RMS_HIGH] ou mais → 0.
     */
    private fun rmsToScore(rms: Float): Int {
        // For example, an RMS of 2.65 gives (2.65 - 0.3) / 4.7 = 0.5, which means a score of 50.
        val vibration = ((rms - AlgorithmConfig.RMS_LOW) /
            (AlgorithmConfig.RMS_HIGH - AlgorithmConfig.RMS_LOW)).coerceIn(0f, 1f)

        // toInt() truncates, so the score reaches 100 only when the RMS is at or below RMS_LOW.
        return (100 * (1f - vibration)).toInt()
    }

    // ─── Confiança ───────────────────────────────────────────────────────────

    /**
     * Confiança 0.0-1.0 combinando precisão GPS, velocidade e quantidade de amostras.
     *
     * - Precisão GPS: 1.0 até [AlgorithmConfig.GOOD_ACCURACY_M]; cai linearmente até
     *   [AlgorithmConfig.ACCURACY_MIN_FACTOR] em [AlgorithmConfig.MAX_ACCURACY_M].
     * - Velocidade: até ~10 km/h (2.8 m/s) a leitura recebe confiança menor.
     * - Amostras: proporcional ao número de amostras, até [AlgorithmConfig.MIN_CONFIDENCE_SAMPLES].
     */
    private fun calculateConfidence(window: SensorWindow): Float {
        val factorSampleQuant: Float = (window.samples.size.toFloat() / AlgorithmConfig.MIN_CONFIDENCE_SAMPLES)
            .coerceIn(0f, 1f)

        // 2.8 m/s is about 10 km/h. The comparison is strict, so exactly 2.8 m/s gets 0.6.
        val factorSpeed = if (window.speedMs > 2.8f) 1.0f else 0.6f
        val factorAccuracy = accuracyFactor(window.accuracyM)

        // For example, 100 samples at 8 m/s with 16.5 m accuracy gives 1 × 1 × 0.725 = 0.725. The
        // lowest value an accepted window can get is 0.5 × 0.6 × 0.45 = 0.135.
        return (factorSampleQuant * factorSpeed * factorAccuracy).coerceIn(0f, 1f)
    }

    private fun accuracyFactor(accuracyM: Float): Float = when {
        // An accuracy of zero or below means unknown (the SensorWindow default) and carries no
        // penalty.
        accuracyM <= 0f -> 1.0f
        accuracyM <= AlgorithmConfig.GOOD_ACCURACY_M -> 1.0f
        else -> {
            val f = ((accuracyM - AlgorithmConfig.GOOD_ACCURACY_M) /
                (AlgorithmConfig.MAX_ACCURACY_M - AlgorithmConfig.GOOD_ACCURACY_M)).coerceIn(0f, 1f)
            1f - f * (1f - AlgorithmConfig.ACCURACY_MIN_FACTOR)
        }
    }
}
