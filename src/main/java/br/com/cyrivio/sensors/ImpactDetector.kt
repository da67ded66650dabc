package br.com.cyrivio.sensors

/**
 * Detector de IMPACTO que marca picos de aceleração vertical em tempo real.
 *
 * Mantém um baseline adaptativo (média móvel exponencial lenta, α=[ALPHA_BASE]) do |az|.
 *
 * Dispara quando a aceleração vertical fica >= [MIN_PICO_MS2] E >= [FATOR_SOBRE_BASE]x o baseline,
 * com carência ([AQUECIMENTO_AMOSTRAS]) e cooldown de [COOLDOWN_MS] (um buraco dispara UMA vez,
 * não em rajada a cada impacto consecutivo).
 */
internal class ImpactDetector {

    private var baseline = 0f
    private var amostras = 0
    private var ultimoDisparoMs = 0L

    /** Pico (m/s²) do último impacto detectado. */
    var ultimoPico = 0f
        private set

    /**
     * Alimenta uma leitura VERTICAL (eixo Z, gravidade-corrigida) com timestamp em millisegundos.
     * @return true somente no INSTANTE de um novo impacto.
     */
    fun onSample(az: Float, agoraMs: Long): Boolean {
        val mag = kotlin.math.abs(az)
        // o pico é comparado com o baseline anterior à própria amostra
        val baselineAnterior = baseline
        // With α = 0.99 the time constant is about 100 samples, roughly 2 s at 50 Hz, which
        // matches AQUECIMENTO_AMOSTRAS. The baseline and the counter advance on every sample,
        // including those rejected below.
        baseline = ALPHA_BASE * baseline + (1f - ALPHA_BASE) * mag
        amostras++
        if (amostras < AQUECIMENTO_AMOSTRAS) return false // carência até o baseline convergir
        // agoraMs must come from the same millisecond clock on every call. After reset,
        // ultimoDisparoMs = 0 lets the first impact through.
        if (agoraMs - ultimoDisparoMs < COOLDOWN_MS) return false // um buraco = um disparo
        if (mag < MIN_PICO_MS2) return false // pico mínimo absoluto
        // For example, with a baseline of 1.6 m/s² a peak must reach 4.0. Below a baseline of 1.4
        // the 3.5 floor is the one that decides.
        if (mag < baselineAnterior * FATOR_SOBRE_BASE) return false // desvio real sobre o baseline
        ultimoPico = mag
        ultimoDisparoMs = agoraMs
        return true
    }

    /**
     * Also restarts the warm-up, so no impact fires until the baseline has converged again.
     */
    fun reset() {
        baseline = 0f
        amostras = 0
        ultimoDisparoMs = 0L
        ultimoPico = 0f
    }

    companion object {
        const val AQUECIMENTO_AMOSTRAS = 100 // carência do baseline (≈2 s a 50Hz)
        const val COOLDOWN_MS = 8_000L // um buraco dispara uma vez
        const val FATOR_SOBRE_BASE = 2.5f // desvio sobre o baseline
        const val MIN_PICO_MS2 = 3.5f // pico mínimo absoluto (m/s²)
        const val ALPHA_BASE = 0.99f // média móvel lenta do baseline
    }
}
