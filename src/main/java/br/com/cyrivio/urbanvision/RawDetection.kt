package br.com.cyrivio.urbanvision

/**
 * Uma detecção crua de um modelo, ANTES de qualquer confirmação temporal.
 *
 * @param caixa coordenadas normalizadas (0-1) no frame de entrada do modelo.
 * @param tsFrame timestamp de quando o frame foi capturado.
 * @param nitidez nitidez do frame. Detecção em frame borrado pesa menos
 *   ([qualidadeEvidencia]).
 */
data class RawDetection(
    val categoria: UrbanCategory,
    val confianca: Float,
    val caixa: BoundingBox,
    val tsFrame: Long,
    val nitidez: Float = 0.5f,
) {
    /**
     * Qualidade da evidência num frame isolado: mistura confiança, tamanho da
     * caixa e nitidez.
     */
    val qualidadeEvidencia: Float
        get() = 0.5f * confianca +
            0.2f * (caixa.area * 6f).coerceIn(0f, 1f) +
            0.3f * nitidez
}
