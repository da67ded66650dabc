/*
 * Holds a confirmed track's category, first and last seen times, detection count and severity, and
 * exposes confidence and box from its stored best detection.
 */
package br.com.cyrivio.urbanvision

/**
 * Achado confirmado (temporal) com a melhor detecção observada.
 */
data class ConfirmedEvent(
    val trackId: Long,
    val categoria: UrbanCategory,
    val melhorDeteccao: RawDetection,
    val primeiroVistoTs: Long,
    val ultimoVistoTs: Long,
    val deteccoes: Int,
    val severidade: Severity,
    val severidadeScore: Float,
) {
    val confianca: Float get() = melhorDeteccao.confianca

    val caixa: BoundingBox get() = melhorDeteccao.caixa
}
