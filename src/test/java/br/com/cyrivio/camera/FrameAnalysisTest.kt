/*
 * Builds camera frames in memory as ImageProxy objects and runs the frame analysers on them. The
 * checks are that BuracoVisualDetector finds a dark blob on grey road, that HeuristicPotholeModel
 * turns that blob into a BURACO finding tagged with the frame timestamp, and that
 * PavimentoClassifier tells reddish dirt from grey asphalt. Both analysers must also refuse frames
 * not reported as RGBA_8888. Every test gets its frame from quadro, which fills one packed plane
 * from a per-pixel colour function.
 */
package br.com.cyrivio.camera

import android.graphics.ImageFormat
import android.graphics.PixelFormat
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import br.com.cyrivio.urbanvision.HeuristicPotholeModel
import br.com.cyrivio.urbanvision.UrbanCategory
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** RGBA frames as CameraX's ImageAnalysis hands them over (one plane, PixelFormat.RGBA_8888). */
class FrameAnalysisTest {

    private fun quadro(
        w: Int = 640, h: Int = 480, format: Int = PixelFormat.RGBA_8888, cor: (x: Int, y: Int) -> Int,
    ): ImageProxy {
        // Four bytes per pixel with no row padding, which matches the rowStride of w * 4 and
        // pixelStride of 4 reported below.
        val buffer = ByteBuffer.allocate(w * h * 4)
        for (y in 0 until h) for (x in 0 until w) {
            val c = cor(x, y)
            // Writes R, G and B taken from a 0xRRGGBB colour, then alpha -1 (0xFF); toByte keeps
            // the low 8 bits, so 0xAA785A becomes R 0xAA, G 0x78, B 0x5A.
            buffer.put((c shr 16).toByte()).put((c shr 8).toByte()).put(c.toByte()).put(-1)
        }
        // The puts leave the position at the end, so rewind returns it to 0 and the analysers read
        // from the first pixel.
        buffer.rewind()
        val plano = object : ImageProxy.PlaneProxy {
            override fun getRowStride() = w * 4
            override fun getPixelStride() = 4
            override fun getBuffer() = buffer
        }
        val info = object : ImageInfo {
            // The tag bundle and the crop rect throw, so any read of them by the code under test
            // fails the test.
            override fun getTagBundle() = throw UnsupportedOperationException()
            override fun getTimestamp() = 0L
            override fun getRotationDegrees() = 0
            override fun populateExifData(exifBuilder: androidx.camera.core.impl.utils.ExifData.Builder) = Unit
        }
        return object : ImageProxy {
            override fun close() = Unit
            override fun getCropRect() = throw UnsupportedOperationException()
            override fun setCropRect(rect: android.graphics.Rect?) = Unit
            override fun getFormat() = format
            override fun getHeight() = h
            override fun getWidth() = w
            override fun getPlanes() = arrayOf(plano)
            override fun getImageInfo() = info
            override fun getImage() = null
        }
    }

    /**
     * Mid grey, 0x78 = 120 on every channel.
     */
    private val asfalto = 0x787878
    // A dark 40 × 30 px blob in the middle band of the road region.
    private val buraco = quadro { x, y -> if (x in 300..339 && y in 290..319) 0x1E1E1E else asfalto }

    @Test
    fun manchaEscuraNoAsfalto_viraUmBuracoNaFaixaDoMeio() {
        val deteccoes = BuracoVisualDetector().analisar(buraco)
        assertEquals(1, deteccoes.size)
        val d = deteccoes.single()
        assertEquals(1, d.faixa)
        assertTrue(d.contraste > 0.7f && d.score > 0.6f)
        // The blob spans x 300..339, whose centre 320 / 640 gives 0.5.
        assertTrue(d.caixa.centroX in 0.45f..0.55f)

        val achados = HeuristicPotholeModel(BuracoVisualDetector()).detectar(buraco, 123L, 10f)
        assertEquals(UrbanCategory.BURACO, achados.single().categoria)
        assertEquals(123L, achados.single().tsFrame)
    }

    @Test
    fun asfaltoLiso_naoTemBuraco() {
        assertTrue(BuracoVisualDetector().analisar(quadro { _, _ -> asfalto }).isEmpty())
    }

    @Test
    fun pavimento_terraAvermelhadaEAsfaltoCinza() {
        val terra = PavimentoClassifier().analisar(quadro { _, _ -> 0xAA785A })!!
        assertEquals(PavimentoClassifier.Classe.TERRA, terra.classe)
        // Red 0xAA = 170 over blue 0x5A = 90 gives about 1.89.
        assertEquals(170f / 90f, terra.razaoRB, 0.01f)
        assertEquals(PavimentoClassifier.Classe.ASFALTO, PavimentoClassifier().analisar(quadro { _, _ -> asfalto })!!.classe)
    }

    @Test
    fun outrosFormatos_saoRecusados() {
        // The bytes are still RGBA, so only the reported format can cause the refusal.
        val yuv = quadro(format = ImageFormat.YUV_420_888) { _, _ -> 0xAA785A }
        assertNull(PavimentoClassifier().analisar(yuv))
        assertTrue(BuracoVisualDetector().analisar(yuv).isEmpty())
    }
}
