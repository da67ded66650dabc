package br.com.cyrivio.sensors

/**
 * Configurações e constantes do algoritmo de análise de conforto.
 */
object AlgorithmConfig {

    // ─── Captura ─────────────────────────────────────────────────────────────

    /** Intervalo de amostragem do acelerômetro (microsegundos). 20ms ≈ 50Hz. */
    const val SENSOR_DELAY_US = 20_000

    /** Tamanho da janela de análise (ms). */
    const val WINDOW_DURATION_MS = 2000L

    /** Mínimo de amostras para analisar uma janela. */
    const val MIN_SAMPLES_PER_WINDOW = 20

    // ─── Faixa de velocidade válida ──────────────────────────────────────────

    /** Velocidade mínima (m/s) para analisar uma janela (≈5 km/h). */
    const val MIN_SPEED_MS = 1.4f

    /** Velocidade máxima (m/s) para analisar uma janela (≈151 km/h). */
    const val MAX_SPEED_MS = 42.0f

    // ─── Pesos RMS ───────────────────────────────────────────────────────────

    /** Peso do RMS vertical (Z). */
    const val WEIGHT_VERTICAL = 0.65f

    /** Peso do RMS horizontal (X+Y) — movimentos laterais / irregularidade transversal. */
    const val WEIGHT_HORIZONTAL = 0.35f

    /** RMS que mapeia "confortável" (score 100). */
    const val RMS_LOW = 0.3f     // m/s²

    /** RMS que mapeia "desconfortável" (score 0). */
    const val RMS_HIGH = 5.0f    // m/s²

    // ─── Normalização por velocidade ─────────────────────────────────────────

    /** Velocidade de referência (m/s) em que o RMS não é ajustado (≈60 km/h). */
    const val SPEED_REF_MS = 16.7f

    /** Expoente aplicado à razão velocidade de referência / velocidade. */
    const val SPEED_NORM_EXPONENT = 0.25f

    /** Fator máximo de ajuste (o mínimo é o inverso deste). */
    const val SPEED_NORM_MAX_FACTOR = 1.6f

    // ─── Moto ────────────────────────────────────────────────────────────────

    const val MOTO_PICO_MIN_MS2 = 5.0f
    /**
     * Same value as SPEED_REF_MS (about 60 km/h).
     */
    const val MOTO_VEL_QUALIDADE_MS = 16.7f

    // ─── Mapeamentos ─────────────────────────────────────────────────────────

    /** Score mínimo da faixa confortável. */
    const val SCORE_COMFORTABLE_MIN = 70

    /** Score mínimo da faixa moderada. */
    const val SCORE_MODERATE_MIN = 40

    // ─── Confiança (peso do crowd-sourcing) ──────────────────────────────────

    const val GOOD_ACCURACY_M   = 8f
    /**
     * Hard cut: ComfortAlgorithm.analyze drops any window with accuracy above 25 m. At exactly 25
     * m the accuracy factor reaches its floor, ACCURACY_MIN_FACTOR.
     */
    const val MAX_ACCURACY_M    = 25f
    /**
     * Linear between the two limits: 16.5 m sits halfway, giving 1 - 0.5 * (1 - 0.45) = 0.725.
     */
    const val ACCURACY_MIN_FACTOR = 0.45f
    /**
     * Twice MIN_SAMPLES_PER_WINDOW, so a window with just the minimum 20 samples gets a sample
     * factor of 0.5. A full 2 s window at 50 Hz has about 100 samples and gets 1.0.
     */
    const val MIN_CONFIDENCE_SAMPLES = 40

    // ─── Suavização da gravidade ─────────────────────────────────────────────

    /**
     * Constante do filtro passa-baixa que estima a gravidade: α mais alto = estimativa
     * mais lenta.
     */
    const val GRAVITY_FILTER_ALPHA = 0.8f

    // ─── Config de LOCALIZAÇÃO (GPS compartilhado) ───────────────────────────

    /** Intervalo de atualização do GPS compartilhado (ms). */
    const val LOCATION_INTERVAL_MS = 1_000L

    /** Idade máxima de uma leitura do GPS compartilhado para ainda ser considerada recente (ms). */
    const val LOCATION_STALENESS_MS = 5_000L

}
