package br.com.cyrivio.urbanvision

import androidx.camera.core.ImageProxy

/**
 * Vers&atilde;o do algoritmo de vis&atilde;o urbana.
 */
const val URBAN_VISION_ALGORITHM_VERSION = "urban-vision-1.0"

/** Contrato de modelo de detec&ccedil;&atilde;o. */
interface DetectionModel {

    /** Conjunto de categorias que este modelo produz. */
    val categorias: Set<UrbanCategory>

    /** Nome do modelo. */
    val modelName: String

    /** Vers&atilde;o do modelo. */
    val modelVersion: String

    /**
     * Processa uma imagem da c&acirc;mera e devolve as detec&ccedil;&otilde;es brutas.
     *
     * @param image imagem do CameraX.
     * @param tsFrame carimbo de tempo do frame.
     * @param speedMs velocidade corrente, em m/s.
     */
    fun detectar(image: ImageProxy, tsFrame: Long, speedMs: Float): List<RawDetection>
}
