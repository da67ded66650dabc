/*
 * Launches MainActivity with location granted, onboarding done and a vehicle chosen. Each test
 * taps Calibração and checks the calibration screen under two camera setups: no camera at all, and
 * one back camera built with ShadowCameraCharacteristics. The chosen vehicle decides which guide
 * text is shown.
 */
package br.com.cyrivio.ui.diagnostico

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.SizeF
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import br.com.cyrivio.MainActivity
import br.com.cyrivio.app
import br.com.cyrivio.concederLocalizacao
import br.com.cyrivio.esperarTexto
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

@RunWith(RobolectricTestRunner::class)
class DiagnosticoTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Runs before the activity is launched, so the screen starts with these settings.
     */
    private fun abrirCalibracao(veiculo: String) {
        concederLocalizacao()
        runBlocking {
            app().prefs.setOnboardingDone(true)
            app().prefs.setVeiculo(veiculo)
        }
    }

    @Test
    fun semCamera_avisa_eMostraAGuiaDoCarro() {
        abrirCalibracao("carro")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.esperarTexto("Calibração")
            compose.onNodeWithText("Calibração").performClick()
            // No camera was added to the CameraManager in this test.
            compose.esperarTexto("Nenhuma câmera encontrada neste aparelho.")
            compose.onNodeWithText("Como funciona").assertExists()
        }
    }

    @Test
    fun comCameraTraseira_mostraAAberturaDaLente_eAGuiaDaMoto() {
        abrirCalibracao("moto")
        val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        // A 4 mm focal length over a 6.4 × 4.8 mm sensor.
        shadowOf(camera).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, floatArrayOf(4f))
        shadowOf(camera).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, SizeF(6.4f, 4.8f))
        shadowOf(app().getSystemService(CameraManager::class.java)).addCamera("0", camera)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.esperarTexto("Calibração")
            // 2·atan(0.8) ≈ 77.3° and 2·atan(0.6) ≈ 61.9°, rounded to 77° × 62°.
            compose.onNodeWithText("Calibração").performClick()
            // 2·atan(6.4 / 8) and 2·atan(4.8 / 8).
            compose.esperarTexto("Abertura: 77° × 62°")
            compose.onNodeWithText("Por que a moto não mede conforto").assertExists()
        }
    }
}
