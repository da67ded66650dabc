package br.com.cyrivio.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Size
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import br.com.cyrivio.urbanvision.DetectionModel
import br.com.cyrivio.urbanvision.RawDetection
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Dono do CameraX do app inteiro. Preview + ImageCapture + ImageAnalysis em UM provider.
 *
 * Vida: iniciar liga a câmera e programa o analisador; parar desliga tudo e solta os callbacks.
 */
@Singleton
class PotholeCamera @Inject constructor(
    @ApplicationContext private val context: Context,
    private val classificador: PavimentoClassifier,
    private val modelo: DetectionModel,
) {
    /**
     * Leituras de asfalto/terra do classificador espectral.
     * Chama de uma thread de análise, não da main; o receptor é responsável pelo hop.
     */
    var onPavimento: ((PavimentoClassifier.Leitura) -> Unit)? = null

    /** Detector de buraco em tempo real, mesma análise do classificador, mesmo frame. */
    var onDeteccoes: ((List<RawDetection>) -> Unit)? = null

    /** Velocidade do veículo em m/s, repassada ao detector a cada frame analisado. */
    @Volatile
    var velocidadeMs: Float = 0f

    /** True entre iniciar e parar. */
    val ativa: Boolean get() = imageCapture != null

    /**
     * One thread runs both the analyzer and the capture callbacks, so they never overlap. A
     * capture waits behind the frame being analysed.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private var provider: ProcessCameraProvider? = null
    private var imageCapture: ImageCapture? = null
    private var imageAnalysis: ImageAnalysis? = null
    private var preview: Preview? = null
    /**
     * The two timestamps are read and written only inside the analyzer, which means only on the
     * executor thread.
     */
    private var ultimaAnalise = 0L
    private var ultimaBuscaBuraco = 0L

    companion object {
        /** Intervalo mínimo entre duas leituras de pavimento, em ms. */
        const val INTERVALO_ANALISE_MS = 3_000L
        const val JPEG_QUALIDADE = 85
        // Intervalo mínimo entre duas buscas de buraco, em ms.
        const val INTERVALO_BURACO_MS = 400L
        const val MAX_LADO_PX = 1600
    }

    /** Liga a câmera e programa o analisador. Suspende enquanto o provider resolve. */
    suspend fun iniciar(owner: LifecycleOwner): Boolean = suspendCoroutine { cont ->
        val future = ProcessCameraProvider.getInstance(context)
        // The listener runs on the main thread, where bindToLifecycle has to be called.
        future.addListener({
            try {
                val cameraProvider = future.get()
                val capture = ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .build()

                val analysis = ImageAnalysis.Builder()
                    .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .setResolutionSelector(
                        ResolutionSelector.Builder()
                            .setResolutionStrategy(
                                ResolutionStrategy(
                                    Size(1280, 720),
                                    ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER,
                                ),
                            )
                            .build(),
                    )
                    .build()
                // Duas leituras no mesmo frame: o detector a cada INTERVALO_BURACO_MS,
                // o classificador a cada INTERVALO_ANALISE_MS.
                analysis.setAnalyzer(executor) { img ->
                    try {
                        val agora = System.currentTimeMillis()
                        // The detector runs only while someone is listening. The timestamp is set
                        // before detectar, so a frame that throws still waits 400 ms before the
                        // next try.
                        if (onDeteccoes != null && agora - ultimaBuscaBuraco >= INTERVALO_BURACO_MS) {
                            ultimaBuscaBuraco = agora
                            val achadas = modelo.detectar(img, agora, velocidadeMs)
                            // Empty results are never delivered.
                            if (achadas.isNotEmpty()) onDeteccoes?.invoke(achadas)
                        }
                        // The classifier runs even without onPavimento. If the detector throws on
                        // a frame, this step is skipped for that frame and ultimaAnalise is left
                        // unchanged.
                        if (agora - ultimaAnalise >= INTERVALO_ANALISE_MS) {
                            ultimaAnalise = agora
                            val leitura = classificador.analisar(img)
                            if (leitura != null) onPavimento?.invoke(leitura)
                        }
                    } catch (t: Exception) {
                        // Frame com falha é descartado; a análise segue no próximo.
                    } finally {
                        // The frame must be closed in every path. With STRATEGY_KEEP_ONLY_LATEST,
                        // a frame that stays open stops delivery of the next ones.
                        img.close()
                    }
                }

                // Preview é mais um caso de uso no mesmo provider.
                val previewUseCase = Preview.Builder().build()

                // Clears earlier bindings, so calling iniciar again replaces the use cases instead
                // of adding to them.
                cameraProvider.unbindAll()
                cameraProvider.bindToLifecycle(
                    owner,
                    CameraSelector.DEFAULT_BACK_CAMERA,
                    capture,
                    analysis,
                    previewUseCase,
                )
                // The fields are assigned only after the bind succeeds, so ativa stays false if it
                // fails.
                provider = cameraProvider
                imageCapture = capture
                imageAnalysis = analysis
                preview = previewUseCase
                cont.resume(true)
            } catch (t: Exception) {
                imageCapture = null
                cont.resume(false)
            }
        }, ContextCompat.getMainExecutor(context))
    }

    /**
     * Prende o preview à tela. Chamar de novo só troca o destino.
     */
    fun anexarPreview(surface: Preview.SurfaceProvider?) {
        // Does nothing until iniciar has finished, because preview is still null.
        preview?.setSurfaceProvider(surface)
    }

    /**
     * Unbind errors are swallowed. State and both callbacks are cleared anyway, so the singleton
     * holds no references to its receivers.
     */
    fun parar() {
        try {
            imageAnalysis?.clearAnalyzer()
            preview?.setSurfaceProvider(null)
            provider?.unbindAll()
        } catch (_: Exception) { }
        provider = null
        imageCapture = null
        imageAnalysis = null
        preview = null
        onPavimento = null
        onDeteccoes = null
    }

    /** Tira a foto. Devolve os bytes JPEG, ou null se a câmera não está ativa ou a captura falhou. */
    suspend fun capturar(): ByteArray? = suspendCoroutine { cont ->
        val capture = imageCapture
        if (capture == null) {
            cont.resume(null)
            return@suspendCoroutine
        }
        capture.takePicture(executor, object : ImageCapture.OnImageCapturedCallback() {
            override fun onCaptureSuccess(image: ImageProxy) {
                // The image is closed whether reduzir succeeds or throws, and the continuation is
                // resumed exactly once.
                val bytes = try {
                    reduzir(image)
                } catch (t: Exception) {
                    null
                } finally {
                    image.close()
                }
                cont.resume(bytes)
            }

            override fun onError(exception: ImageCaptureException) {
                cont.resume(null)
            }
        })
    }

    /**
     * Decodes the JPEG, scales so the longest side is at most MAX_LADO_PX, applies
     * rotationDegrees, and re-encodes at JPEG_QUALIDADE. Example: 4000x3000 at 90° becomes
     * 1600x1200 after scaling and 1200x1600 after the rotation.
     */
    private fun reduzir(image: ImageProxy): ByteArray? {
        val buffer = image.planes[0].buffer
        val jpeg = ByteArray(buffer.remaining()).also { buffer.get(it) }
        // A captura chega comprimida; decodifica para redimensionar e girar.
        val bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size) ?: return null
        val lado = maxOf(bitmap.width, bitmap.height)
        val escala = if (lado > MAX_LADO_PX) MAX_LADO_PX.toFloat() / lado else 1f
        val rotacao = image.imageInfo.rotationDegrees
        // With no scaling and no rotation the same bitmap is reused, but it is still re-encoded.
        val redimensionada = if (escala < 1f || rotacao != 0) {
            val matriz = Matrix().apply {
                if (escala < 1f) postScale(escala, escala)
                if (rotacao != 0) postRotate(rotacao.toFloat())
            }
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matriz, true)
        } else {
            bitmap
        }
        return ByteArrayOutputStream().use { out ->
            redimensionada.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALIDADE, out)
            // The identity check keeps the reused bitmap from being recycled twice. Recycling
            // happens only after compress has finished with it.
            if (redimensionada !== bitmap) redimensionada.recycle()
            bitmap.recycle()
            out.toByteArray()
        }
    }
}
