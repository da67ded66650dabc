/*
 * Adapts the visual pothole detector to the DetectionModel interface. Each result that analisar
 * returns for a frame becomes one RawDetection of category BURACO, keeping the result's score as
 * confidence, its box, and the frame timestamp passed in.
 */
package br.com.cyrivio.urbanvision

import androidx.camera.core.ImageProxy
import br.com.cyrivio.camera.BuracoVisualDetector
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Detector de buraco baseado na heurística visual já existente ([BuracoVisualDetector]).
 */
@Singleton
class HeuristicPotholeModel @Inject constructor(
    private val detector: BuracoVisualDetector,
) : DetectionModel {

    override val modelName = "pothole-heuristic-dark-blob"
    override val modelVersion = "1.0"
    override val categorias = setOf(UrbanCategory.BURACO)

    override fun detectar(image: ImageProxy, tsFrame: Long, speedMs: Float): List<RawDetection> =
        detector.analisar(image).map {
            // Because nitidez is fixed here, it adds the same 0.15 to qualidadeEvidencia for every
            // detection.
            RawDetection(
                categoria = UrbanCategory.BURACO,
                confianca = it.score,
                caixa = it.caixa,
                tsFrame = tsFrame,
                // Nitidez neutra (0,5): não é medida aqui.
                nitidez = 0.5f,
            )
        }
}
