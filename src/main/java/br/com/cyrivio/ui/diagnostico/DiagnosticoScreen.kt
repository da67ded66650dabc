/*
 * Calibration screen that reads the vehicle type from SettingsViewModel and the rear lens figures
 * from Camera2. It shows a lens card, then the mounting guide for that vehicle. The lens lookup
 * yields null when there is no camera service, no camera, or no focal length or sensor size, and
 * the card then shows a no-camera message. Otherwise it lists the angles of view computed from the
 * focal length and physical sensor size.
 */
package br.com.cyrivio.ui.diagnostico

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import br.com.cyrivio.ui.camera.GuiaMontagemCamera
import br.com.cyrivio.ui.camera.GuiaMoto
import br.com.cyrivio.ui.settings.SettingsViewModel
import kotlin.math.atan

/** Calibração: como montar o celular (carro ou moto) e a abertura da lente traseira. */
@Composable
fun DiagnosticoScreen(settings: SettingsViewModel = hiltViewModel()) {
    // Collected as state, so changing the vehicle in settings swaps the guide while this screen
    // stays open.
    val veiculo by settings.veiculo.collectAsState()
    val context = LocalContext.current
    // remember has no keys: the camera query runs once while the screen stays composed, not on
    // every recomposition.
    val lente = remember { lenteTraseira(context) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Calibração", style = MaterialTheme.typography.titleLarge)
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(14.dp)) {
                Text("Lente da câmera traseira", fontWeight = FontWeight.Bold)
                if (lente == null) {
                    Text("Nenhuma câmera encontrada neste aparelho.")
                } else {
                    // %.0f rounds to whole degrees. Formatting uses the default locale, so the
                    // %.2f lines below follow the device's decimal separator.
                    Text("Abertura: %.0f° × %.0f°".format(lente.horizontalGraus, lente.verticalGraus))
                    Text("Distância focal: %.2f mm".format(lente.focalMm))
                    Text("Sensor: %.2f × %.2f mm".format(lente.sensorLarguraMm, lente.sensorAlturaMm))
                }
            }
        }
        // Only the exact string "moto" selects the motorcycle guide; any other value gets the car
        // guide.
        if (veiculo == "moto") GuiaMoto() else GuiaMontagemCamera()
    }
}

/** Figuras da primeira câmera traseira (ou da primeira câmera), ou null sem câmera. */
private fun lenteTraseira(context: Context): Lente? {
    // A missing CameraManager ends in null, exactly as a device without cameras does.
    val manager = context.getSystemService(CameraManager::class.java) ?: return null
    val ids = manager.cameraIdList
    // Prefers the first camera whose LENS_FACING is BACK. If there is none, it takes the first id
    // in the list, and with an empty list it returns null.
    val id = ids.firstOrNull {
        manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
    } ?: ids.firstOrNull() ?: return null
    val c = manager.getCameraCharacteristics(id)
    // Only the first listed focal length is used; a null or empty list both give null.
    val focal = c.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)?.firstOrNull() ?: return null
    val sensor = c.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE) ?: return null
    // Field of view across one sensor side: 2·atan(side / 2f).
    fun graus(lado: Float) = Math.toDegrees(2 * atan(lado / (2.0 * focal))).toFloat()
    // Example: with a 4.0 mm focal length and a 6.4 mm sensor width, graus gives 2·atan(6.4 / 8.0)
    // = 2 × 38.66°, about 77°.
    return Lente(graus(sensor.width), graus(sensor.height), focal, sensor.width, sensor.height)
}
