package br.com.cyrivio.urbanvision

/**
 * Severidade estimada por HEURÍSTICA — não é ML.
 *
 * Combina tamanho relativo da caixa com a posição vertical dela no frame.
 * Quando houve impacto, o tranco máximo entra na conta.
 */
object SeverityEstimator {

    /** Área relativa que satura o componente de tamanho. */
    private const val AREA_GRANDE = 0.10f

    /** Peso do pico de impacto quando ele existe. */
    private const val PESO_IMPACTO = 0.3f

    /**
     * @param picoImpactoMs2 maior tranco na janela do evento, em m/s².
     *   Use 0 quando não houver impacto associado.
     */
    fun score(det: RawDetection, picoImpactoMs2: Float = 0f): Float {
        // Proximidade derivada da posição vertical da caixa no frame.
        val proximidade = 1f + 1.5f * (1f - det.caixa.centroY.coerceIn(0f, 1f))
        // Lower boxes count as closer. centroY 1 gives proximidade 1, and centroY 0 gives 2.5.
        // Example: area 0.04 at centroY 0.6 gives 0.04*1.6/0.10 = 0.64.
        val tamanho = (det.caixa.area * proximidade / AREA_GRANDE).coerceIn(0f, 1f)
        val evidenciaVisual = 0.7f * tamanho + 0.3f * det.confianca
        // A zero or negative peak means no impact, so the score is visual only.
        return if (picoImpactoMs2 <= 0f) {
            evidenciaVisual.coerceIn(0f, 1f)
        } else {
            // Tranco de 12 m/s² ou mais satura o componente de impacto.
            val impacto = (picoImpactoMs2 / 12f).coerceIn(0f, 1f)
            ((1f - PESO_IMPACTO) * evidenciaVisual + PESO_IMPACTO * impacto).coerceIn(0f, 1f)
        }
    }

    fun classificar(det: RawDetection, picoImpactoMs2: Float = 0f): Severity {
        val s = score(det, picoImpactoMs2)
        return when {
            // The cutoffs split [0, 1] into roughly equal thirds.
            s >= 0.66f -> Severity.ALTA
            s >= 0.33f -> Severity.MEDIA
            else -> Severity.BAIXA
        }
    }
}
