package br.com.cyrivio.urbanvision

import androidx.camera.core.ImageProxy

/**
 * Versão do algoritmo de visão urbana.
 */
const val URBAN_VISION_ALGORITHM_VERSION = "urban-vision-1.0"

/** Contrato de modelo de detecção. */
interface DetectionModel {

    /** Conjunto de categorias que este modelo produz. */
    val categorias: Set<UrbanCategory>

    /** Nome do modelo. */
    val modelName: String

    /** Versão do modelo. */
    val modelVersion: String

    /**
     * Processa uma imagem da câmera e devolve as detecções brutas.
     *
     * @param image imagem do CameraX.
     * @param tsFrame carimbo de tempo do frame.
     * @param speedMs velocidade corrente, em m/s.
     */
    fun detectar(image: ImageProxy, tsFrame: Long, speedMs: Float): List<RawDetection>
}
