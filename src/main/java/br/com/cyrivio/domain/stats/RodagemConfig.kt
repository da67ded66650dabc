package br.com.cyrivio.domain.stats

/**
 * Constantes centralizadas para o cálculo da rodagem acumulada, evitando números mágicos
 * espalhados pela lógica.
 */
object RodagemConfig {
    /**
     * Per-band wear multipliers. Moderate and bad also feed MaintenanceAdvisor's alignment
     * estimate.
     */
    const val WEAR_FACTOR_GOOD = 1.0
    const val WEAR_FACTOR_MODERATE = 1.5
    const val WEAR_FACTOR_BAD = 3.0

    // Pares de medições consecutivas com intervalo ou distância acima destes limites não
    // entram no cálculo.
    const val MAX_GAP_MS = 10_000L
    const val MAX_PAIR_DIST_M = 150.0
}
