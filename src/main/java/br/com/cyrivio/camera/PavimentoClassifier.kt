package br.com.cyrivio.camera

import android.graphics.PixelFormat
import androidx.camera.core.ImageProxy
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.sqrt

/**
 * Classificador espectral asfalto × terra a partir de um frame da câmera.
 *
 * O sinal: razão cor quente/cor fria (R/B), medida numa faixa do frame que acompanha a rotação.
 * Abaixo de LIMIAR_ASFALTO a leitura é asfalto, acima de LIMIAR_TERRA é terra; entre os dois
 * limiares fica INDEFINIDO.
 *
 * Requisito de formato: assume RGBA num plano só. Qualquer outro formato devolve null.
 */
@Singleton
class PavimentoClassifier @Inject constructor() {

    /**
     * INDEFINIDO covers both the band between the two thresholds and a ratio that could not be
     * computed (zero).
     */
    enum class Classe { ASFALTO, TERRA, INDEFINIDO }

    data class Leitura(
        val classe: Classe,
        val razaoRB: Float,
        val brilho: Float,
    )

    /**
     * Analisa o frame e devolve a leitura, ou null quando o frame não serve: formato errado,
     * amostras insuficientes, brilho fora da faixa ou razão R/B dispersa demais.
     */
    fun analisar(image: ImageProxy): Leitura? {
        /**
         * Any other format, or an image with more than one plane, yields null before the buffer is
         * touched.
         */
        if (image.format != PixelFormat.RGBA_8888 || image.planes.size != 1) return null
        val plane = image.planes.firstOrNull() ?: return null
        val buffer = plane.buffer
        val width = image.width
        val height = image.height
        val rowStride = plane.rowStride
        val pixelStride = plane.pixelStride
        if (width <= 0 || height <= 0) return null

        // A ROI acompanha a rotação: ROI_TOPO/ROI_BASE são frações do eixo de avanço, ROI_LARGURA é a tira central no eixo transversal.
        val rot = ((image.imageInfo.rotationDegrees) % 360 + 360) % 360
        val inicioX: Int
        val fimX: Int
        val inicioY: Int
        val fimY: Int
        when (rot) {
            90 -> { // eixo de avanço = colunas
                inicioX = (width * ROI_TOPO).toInt();  fimX = (width * ROI_BASE).toInt().coerceAtMost(width - 1)
                val meioLado = height / 2; val meia = (height * ROI_LARGURA / 2f).toInt()
                inicioY = (meioLado - meia).coerceAtLeast(0); fimY = (meioLado + meia).coerceAtMost(height - 1)
            }
            180 -> { // eixo de avanço = linhas, invertido
                inicioY = (height * (1f - ROI_BASE)).toInt().coerceAtLeast(0); fimY = (height * (1f - ROI_TOPO)).toInt().coerceAtMost(height - 1)
                val meioLado = width / 2; val meia = (width * ROI_LARGURA / 2f).toInt()
                inicioX = (meioLado - meia).coerceAtLeast(0); fimX = (meioLado + meia).coerceAtMost(width - 1)
            }
            270 -> { // eixo de avanço = colunas, invertido
                inicioX = (width * (1f - ROI_BASE)).toInt().coerceAtLeast(0); fimX = (width * (1f - ROI_TOPO)).toInt().coerceAtMost(width - 1)
                val meioLado = height / 2; val meia = (height * ROI_LARGURA / 2f).toInt()
                inicioY = (meioLado - meia).coerceAtLeast(0); fimY = (meioLado + meia).coerceAtMost(height - 1)
            }
            else -> { // eixo de avanço = linhas
                // Worked example at 1280x720 with rotation 0: rows 446..684 and columns 320..960.
                // With PASSO 4 that is 60 rows by 161 columns, about 9,660 samples.
                inicioY = (height * ROI_TOPO).toInt();  fimY = (height * ROI_BASE).toInt().coerceAtMost(height - 1)
                val meioLado = width / 2; val meia = (width * ROI_LARGURA / 2f).toInt()
                inicioX = (meioLado - meia).coerceAtLeast(0); fimX = (meioLado + meia).coerceAtMost(width - 1)
            }
        }
        /**
         * Rejects a region that collapsed to a single row or column, for example in a very small
         * frame.
         */
        if (fimY <= inicioY || fimX <= inicioX) return null

        var somaR = 0L; var somaV = 0L; var somaA = 0L
        var somaRatio = 0.0; var somaRatio2 = 0.0; var n = 0; var total = 0

        var y = inicioY
        while (y <= fimY) {
            var x = inicioX
            val base = y * rowStride
            while (x <= fimX) {
                val i = base + x * pixelStride
                // RGBA: R, G e B nos três primeiros bytes do pixel
                if (i + 2 < buffer.limit()) {
                    // Bytes are signed in Kotlin, so the mask turns -1 into 255.
                    val r = buffer.get(i).toInt() and 0xff
                    val v = buffer.get(i + 1).toInt() and 0xff
                    val a = buffer.get(i + 2).toInt() and 0xff
                    somaR += r; somaV += v; somaA += a; total++
                    // razão só entra com azul acima do piso; senão explode.
                    if (a > 4) {
                        val razao = r.toDouble() / a.toDouble()
                        somaRatio += razao
                        somaRatio2 += razao * razao
                        n++
                    }
                }
                x += PASSO
            }
            y += PASSO
        }

        /**
         * n counts only samples with blue above 4, so a frame that is mostly dark or lacks blue is
         * rejected here.
         */
        if (n < 50) return null

        // The channel sums cover every sample, so their means divide by total, not by n.
        val mediaR = somaR / total.toFloat()
        val mediaA = somaA / total.toFloat()
        val mediaV = somaV / total.toFloat()
        /**
         * This is the plain mean of the three channels, not a weighted luma.
         */
        val brilho = (mediaV + mediaR + mediaA) / 3f
        if (brilho < LUMA_MINIMA || brilho > LUMA_MAXIMA) return null

        // Coeficiente de variação da razão R/B: textura irregular demais não é leitura confiável.
        val mediaRatio = (somaRatio / n).toFloat()
        /**
         * E[x²] - mean² can come out slightly negative from rounding, so it is clamped to 0 before
         * the square root. A zero mean gives cv 1, which is above CV_MAXIMO and therefore
         * rejected. Example: mean 1.2 with deviation 0.3 gives cv 0.25, which is accepted.
         */
        val cv = if (mediaRatio > 0f) sqrt((somaRatio2 / n - mediaRatio * mediaRatio).toFloat().coerceAtLeast(0f)) / mediaRatio else 1f
        if (cv > CV_MAXIMO) return null

        /**
         * The class comes from the ratio of the channel means, not from the mean of the per-sample
         * ratios.
         */
        val razaoRB = if (mediaA > 1f) (mediaR / mediaA) else 0f
        /**
         * Example: 1.10 is ASFALTO, 1.30 is INDEFINIDO and 1.50 is TERRA. Exactly 1.18 or 1.42
         * gives INDEFINIDO.
         */
        val classe = when {
            razaoRB <= 0f -> Classe.INDEFINIDO
            razaoRB < LIMIAR_ASFALTO -> Classe.ASFALTO
            razaoRB > LIMIAR_TERRA -> Classe.TERRA
            else -> Classe.INDEFINIDO
        }
        return Leitura(classe, razaoRB, brilho)
    }

    companion object {
        // ROI como fração do eixo de avanço do frame.
        const val ROI_TOPO = 0.62f
        const val ROI_BASE = 0.95f
        const val ROI_LARGURA = 0.50f   // tira central através do veículo
        const val PASSO = 4             // 1 amostra a cada 4 px

        // Coeficiente de variação máximo da razão R/B.
        const val CV_MAXIMO = 0.28f

        // Faixa de brilho médio aceita.
        const val LUMA_MINIMA = 45f
        const val LUMA_MAXIMA = 240f

        // Faixas de asfalto × terra, medida R/B.
        const val LIMIAR_ASFALTO = 1.18f
        const val LIMIAR_TERRA = 1.42f
    }
}
