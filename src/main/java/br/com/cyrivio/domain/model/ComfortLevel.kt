/*
 * Defines four comfort levels, each with a label, description and emoji. A companion converts a
 * numeric comfort score into the matching level.
 */
package br.com.cyrivio.domain.model

/** Level of pavement comfort experienced during a motorcycle ride. */
enum class ComfortLevel(
    val label: String,
    val description: String,
    val emoji: String
) {
    COMFORTABLE(
        label = "Confortável",
        description = "Pavimento em bom estado",
        emoji = "😊"
    ),
    MODERATE(
        label = "Moderado",
        description = "Pavimento com irregularidades",
        emoji = "😐"
    ),
    UNCOMFORTABLE(
        label = "Desconfortável",
        description = "Pavimento em mau estado",
        emoji = "😬"
    ),
    /** Speed or sensor data is insufficient. */
    UNKNOWN(
        label = "Aguardando dados",
        description = "Velocidade ou amostras insuficientes",
        emoji = "⏳"
    );

    companion object {
        /**
         * Thresholds are tested top-down and the first match wins: 85 gives COMFORTABLE, 55 gives
         * MODERATE, 0 gives UNCOMFORTABLE, and -1 gives UNKNOWN. Values above 100 are not capped.
         */
        fun fromScore(score: Int): ComfortLevel = when {
            score >= 70 -> COMFORTABLE
            score >= 40 -> MODERATE
            score >= 0  -> UNCOMFORTABLE
            else        -> UNKNOWN
        }
    }
}
