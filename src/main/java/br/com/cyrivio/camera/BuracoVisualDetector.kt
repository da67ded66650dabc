/*
 * Finds dark-spot candidates for potholes in RGBA camera frames. analisar splits the scene between
 * ROI_TOPO and ROI_BASE into FAIXAS horizontal bands and passes each one to analisarFaixa.
 * analisarFaixa maps the band to buffer coordinates with retanguloNoBuffer, according to the frame
 * rotation, and samples every PASSO-th pixel twice: once for the mean luminance, then to count
 * dark pixels and track their bounding box. It filters the result by dark fraction, box size, fill
 * and contrast, then converts the box back to scene coordinates with caixaNaCena. No state is kept
 * between calls.
 */
package br.com.cyrivio.camera

import android.graphics.PixelFormat
import androidx.camera.core.ImageProxy
import br.com.cyrivio.urbanvision.BoundingBox
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Detecta *visualmente* candidatos a buracos em faixas horizontais da imagem,
 * procurando manchas bem mais escuras que a luminância média de cada faixa.
 */
@Singleton
class BuracoVisualDetector @Inject constructor() {

    companion object {
        // Passo de amostragem, em pixels, nas duas direções.
        const val PASSO = 4
        // Faixa de luminância média aceita para a região analisada.
        const val LUMA_MINIMA = 55f
        /**
         * A band whose sampled mean lies outside LUMA_MINIMA..LUMA_MAXIMA is discarded before any
         * dark pixels are counted.
         */
        const val LUMA_MAXIMA = 235f
        // Pixel escuro: abaixo de FATOR_ESCURO × média; fração de escuros aceita entre FRACAO_MIN e FRACAO_MAX.
        const val FATOR_ESCURO = 0.58f
        const val FRACAO_MIN = 0.008f
        /**
         * These bounds are multiplied per band by ESCALA_FRACAO, so band 0 accepts 0.0024..0.042
         * and band 2 accepts about 0.017..0.298.
         */
        const val FRACAO_MAX = 0.14f
        /**
         * Bands that yield fewer sampled points are skipped; small frames or the buffer-limit
         * check can bring the count below this.
         */
        const val AMOSTRAS_MINIMAS = 80
        // Largura da região de interesse (centrada) e seu limite inferior, em fração da imagem.
        const val ROI_LARGURA = 0.50f
        const val ROI_BASE = 0.95f
        // Número de faixas horizontais entre ROI_TOPO e ROI_BASE.
        const val FAIXAS = 3
        /**
         * Each band is (0.95 − 0.35) / 3 = 0.2 of the scene tall, giving 0.35–0.55, 0.55–0.75 and
         * 0.75–0.95.
         */
        const val ROI_TOPO = 0.35f

        // Escala das frações mínima/máxima de pixels escuros para cada faixa.
        val ESCALA_FRACAO = floatArrayOf(0.3f, 0.94f, 2.13f)

        // Rejeita manchas largas ou grandes demais, pouco preenchidas ou de baixo contraste.
        const val LARGURA_MAX = 0.70f
        /**
         * CAIXA_MAX is compared with the dark box area over the band's buffer rectangle, while
         * LARGURA_MAX is compared with the width alone.
         */
        const val CAIXA_MAX = 0.40f
        const val PREENCHIMENTO_MIN = 0.32f
        const val CONTRASTE_MIN = 0.45f
    }

    /**
     * One accepted band; score weighs contrast at 60% and fill at 40%.
     */
    data class Deteccao(
        val score: Float,
        val fracaoEscura: Float,
        val contraste: Float,
        /** Caixa normalizada (0..1) aproximada na imagem completa. */
        val caixa: BoundingBox,
        /** Índice da faixa horizontal analisada (0 = mais alta na cena). */
        val faixa: Int,
    )

    /**
     * Returns at most one detection per band, in band order. Frames that are not single-plane
     * RGBA_8888, or that have no size, give an empty list.
     */
    fun analisar(image: ImageProxy): List<Deteccao> {
        if (image.format != PixelFormat.RGBA_8888 || image.planes.size != 1) return emptyList()
        val plano = image.planes.firstOrNull() ?: return emptyList()

        val w = image.width
        val h = image.height
        if (w <= 0 || h <= 0) return emptyList()
        /**
         * Normalises rotation to 0..359 so that negative values also match, e.g. −90 becomes 270;
         * any value other than 90, 180 or 270 takes the upright branch.
         */
        val rotacao = ((image.imageInfo.rotationDegrees % 360) + 360) % 360
        return (0 until FAIXAS).mapNotNull { faixa ->
            val inicio = ROI_TOPO + faixa * ((ROI_BASE - ROI_TOPO) / FAIXAS)
            // For band 1, inicio = 0.35 + 0.2 = 0.55 and fim = 0.75.
            val fim = inicio + ((ROI_BASE - ROI_TOPO) / FAIXAS)
            analisarFaixa(plano, w, h, rotacao, inicio, fim, faixa)
        }
    }

    /**
     * Returns null as soon as any filter rejects the band. The buffer is read with absolute get,
     * so its position is left unchanged.
     */
    private fun analisarFaixa(
        plano: ImageProxy.PlaneProxy,
        w: Int,
        h: Int,
        rot: Int,
        topo: Float,
        base: Float,
        faixa: Int,
    ): Deteccao? {
        val buffer = plano.buffer
        val rowStride = plano.rowStride
        val pixelStride = plano.pixelStride
        // Null when the rectangle has no area, for instance when a band is too thin for the frame.
        val (x0, y0, x1, y1) = retanguloNoBuffer(w, h, rot, topo, base) ?: return null

        // Estima a luminância média amostrando pontos igualmente espaçados (suficiente
        // para a detecção de outliers sem precisar processar todos os pixels).
        var somaLuma = 0L
        var amostras = 0
        for (y in y0..y1 step PASSO) {
            val linha = y * rowStride
            for (x in x0..x1 step PASSO) {
                val indice = linha + x * pixelStride
                // Skips pixels whose B byte would fall at or past the buffer limit, so a short
                // buffer lowers the sample count instead of throwing.
                if (indice + 2 >= buffer.limit()) continue
                val r = buffer.get(indice).toInt() and 0xFF
                val g = buffer.get(indice + 1).toInt() and 0xFF
                val b = buffer.get(indice + 2).toInt() and 0xFF
                // Approximates luma as (R + 2G + B) / 4, ignoring alpha; R 100, G 200, B 60 gives
                // 140.
                somaLuma += (r + g + g + b) shr 2
                amostras++
            }
        }
        if (amostras < AMOSTRAS_MINIMAS) return null

        val luminanciaMedia = somaLuma.toFloat() / amostras
        if (luminanciaMedia !in LUMA_MINIMA..LUMA_MAXIMA) return null

        val limiteEscuro = luminanciaMedia * FATOR_ESCURO
        var escuros = 0
        var somaEscuros = 0L
        var minX = Int.MAX_VALUE
        var minY = Int.MAX_VALUE
        var maxX = Int.MIN_VALUE
        var maxY = Int.MIN_VALUE

        // Second pass over the same grid, so escuros and amostras share one denominator. The
        // extremes form the dark pixels' bounding box in buffer coordinates.
        for (y in y0..y1 step PASSO) {
            val linha = y * rowStride
            for (x in x0..x1 step PASSO) {
                val indice = linha + x * pixelStride
                if (indice + 2 >= buffer.limit()) continue
                val r = buffer.get(indice).toInt() and 0xFF
                val g = buffer.get(indice + 1).toInt() and 0xFF
                val b = buffer.get(indice + 2).toInt() and 0xFF
                val luminancia = (r + g + g + b) shr 2
                if (luminancia < limiteEscuro) {
                    escuros++
                    somaEscuros += luminancia
                    if (x < minX) minX = x
                    if (x > maxX) maxX = x
                    if (y < minY) minY = y
                    if (y > maxY) maxY = y
                }
            }
        }
        if (escuros == 0) return null

        val fracaoAproximada = escuros.toFloat() / amostras
        val escala = ESCALA_FRACAO.getOrElse(faixa) { 1f }
        // The fraction is dark samples divided by all samples in the band.
        if (fracaoAproximada < FRACAO_MIN * escala || fracaoAproximada > FRACAO_MAX * escala) return null

        val larguraBufferTotal = x1 - x0 + 1
        val alturaBufferTotal = y1 - y0 + 1
        // Adding PASSO covers the last sampled cell, so a single dark sample yields a PASSO ×
        // PASSO box.
        val larguraBbox = (maxX - minX + PASSO).toFloat()
        val alturaBbox = (maxY - minY + PASSO).toFloat()
        if (larguraBbox * alturaBbox / (larguraBufferTotal * alturaBufferTotal) > CAIXA_MAX) return null
        if (larguraBbox / larguraBufferTotal > LARGURA_MAX) return null

        // Counts the sample cells the box spans; 20 dark samples in an 8 × 5-cell box give a fill
        // of 0.5.
        val areaAproximada = (larguraBbox / PASSO) * (alturaBbox / PASSO)
        val preenchimento = if (areaAproximada > 0) escuros.toFloat() / areaAproximada else 0f
        if (preenchimento < PREENCHIMENTO_MIN) return null

        val mediaEscuros = somaEscuros.toFloat() / escuros
        // Relative darkness of the spot: a mean of 120 and a dark mean of 48 give 0.6.
        val contraste = ((luminanciaMedia - mediaEscuros) / luminanciaMedia).coerceIn(0f, 1f)
        if (contraste < CONTRASTE_MIN) return null

        // Contrast 0.6 and fill 0.5 give 0.36 + 0.2 = 0.56.
        val score = (contraste * 0.6f + preenchimento.coerceAtMost(1f) * 0.4f).coerceIn(0f, 1f)
        val caixaCena = caixaNaCena(
            minX = minX,
            minY = minY,
            maxX = maxX,
            maxY = maxY,
            x0 = x0,
            y0 = y0,
            x1 = x1,
            y1 = y1,
            rot = rot,
            faixaTopo = topo,
            faixaBase = base,
        )

        return Deteccao(
            score = score,
            fracaoEscura = fracaoAproximada,
            contraste = contraste,
            caixa = caixaCena,
            faixa = faixa,
        )
    }

    private data class Retangulo(val x0: Int, val y0: Int, val x1: Int, val y1: Int)

    /**
     * Maps the scene band and the centred ROI_LARGURA width to buffer pixels. For 90 and 270 the
     * band runs along x and the width along y, and 180 and 270 mirror the band; the result is null
     * when the rectangle has no area.
     */
    private fun retanguloNoBuffer(
        w: Int,
        h: Int,
        rot: Int,
        topo: Float,
        base: Float,
    ): Retangulo? = when (rot) {
        90 -> Retangulo(
            x0 = (w * topo).toInt(),
            x1 = minOf((w * base).toInt(), w - 1),
            y0 = maxOf(h / 2 - (h * ROI_LARGURA / 2).toInt(), 0),
            y1 = minOf(h / 2 + (h * ROI_LARGURA / 2).toInt(), h - 1),
        )
        180 -> Retangulo(
            x0 = maxOf(w / 2 - (w * ROI_LARGURA / 2).toInt(), 0),
            x1 = minOf(w / 2 + (w * ROI_LARGURA / 2).toInt(), w - 1),
            y0 = maxOf((h * (1f - base)).toInt(), 0),
            y1 = minOf((h * (1f - topo)).toInt(), h - 1),
        )
        270 -> Retangulo(
            x0 = maxOf((w * (1f - base)).toInt(), 0),
            x1 = minOf((w * (1f - topo)).toInt(), w - 1),
            y0 = maxOf(h / 2 - (h * ROI_LARGURA / 2).toInt(), 0),
            y1 = minOf(h / 2 + (h * ROI_LARGURA / 2).toInt(), h - 1),
        )
        else -> Retangulo(
            x0 = maxOf(w / 2 - (w * ROI_LARGURA / 2).toInt(), 0),
            x1 = minOf(w / 2 + (w * ROI_LARGURA / 2).toInt(), w - 1),
            y0 = (h * topo).toInt(),
            y1 = minOf((h * base).toInt(), h - 1),
        )
    }.takeIf { it.y1 > it.y0 && it.x1 > it.x0 }

    /**
     * Reverses retanguloNoBuffer: it normalises the dark box inside the buffer rectangle, undoes
     * the rotation, and then places x inside the centred ROI width and y inside the band.
     */
    internal fun caixaNaCena(
        minX: Int,
        minY: Int,
        maxX: Int,
        maxY: Int,
        x0: Int,
        y0: Int,
        x1: Int,
        y1: Int,
        rot: Int,
        faixaTopo: Float = ROI_TOPO,
        faixaBase: Float = ROI_BASE,
    ): BoundingBox {
        // Clamped to 1 so a degenerate rectangle cannot cause a division by zero.
        val larguraBuffer = (x1 - x0).toFloat().coerceAtLeast(1f)
        val alturaBuffer = (y1 - y0).toFloat().coerceAtLeast(1f)

        fun bufferX(valor: Int) = ((valor - x0) / larguraBuffer).coerceIn(0f, 1f)
        fun bufferY(valor: Int) = ((valor - y0) / alturaBuffer).coerceIn(0f, 1f)

        // For 180 and 270 the mirrored axis swaps min and max, and the minOf/maxOf calls below put
        // them back in order.
        val (minSceneX, minSceneY) = when (rot) {
            90 -> bufferY(minY) to bufferX(minX)
            180 -> 1f - bufferX(maxX) to 1f - bufferY(maxY)
            270 -> 1f - bufferY(maxY) to 1f - bufferX(maxX)
            else -> bufferX(minX) to bufferY(minY)
        }
        val (maxSceneX, maxSceneY) = when (rot) {
            90 -> bufferY(maxY) to bufferX(maxX)
            180 -> 1f - bufferX(minX) to 1f - bufferY(minY)
            270 -> 1f - bufferY(minY) to 1f - bufferX(minX)
            else -> bufferX(maxX) to bufferY(maxY)
        }

        // x = 0.25 + 0.5 × normalised x, so 0 maps to 0.25 and 1 maps to 0.75.
        val x = ROI_LARGURA * minOf(minSceneX, maxSceneX) + (1f - ROI_LARGURA) / 2f
        val right = ROI_LARGURA * maxOf(minSceneX, maxSceneX) + (1f - ROI_LARGURA) / 2f
        val alturaFaixa = faixaBase - faixaTopo
        // In the band 0.55–0.75, a normalised y of 0.5 gives 0.65.
        val topoAjustado = faixaTopo + minOf(minSceneY, maxSceneY) * alturaFaixa
        val bottom = faixaTopo + maxOf(minSceneY, maxSceneY) * alturaFaixa

        return BoundingBox(x, topoAjustado, right, bottom)
    }
}
