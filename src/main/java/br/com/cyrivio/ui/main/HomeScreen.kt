/*
 * Measurement screen that renders MainViewModel's state flows: the comfort indicator, current
 * speed, session and saved counts, and a start/stop button. It also has a real-time camera switch
 * and, while the camera is active, a live preview with the pothole photo count. The button and
 * switch only call into the view model; the changed flows then recompose this screen. The preview
 * view is created once through AndroidView, and its surface provider goes to the view model. A
 * disposable effect is tied to how long the preview stays in composition.
 */
package br.com.cyrivio.ui.main

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import br.com.cyrivio.ui.components.ComfortIndicator
import br.com.cyrivio.util.toKmh

/** Tela de medição: nível atual, velocidade, contagens e o liga/desliga da medição. */
@Composable
fun HomeScreen(viewModel: MainViewModel = hiltViewModel()) {
    val running by viewModel.isRunning.collectAsState()
    val level by viewModel.currentLevel.collectAsState()
    val last by viewModel.lastReading.collectAsState()
    val count by viewModel.readingCount.collectAsState()
    val speedMs by viewModel.currentSpeedMs.collectAsState()
    val total by viewModel.totalReadings.collectAsState()
    val cameraAtiva by viewModel.cameraAtiva.collectAsState()
    val fotos by viewModel.fotosVisuais.collectAsState()
    val cameraTempoReal by viewModel.cameraTempoReal.collectAsState()

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The level is always shown, but the score only while measuring; when stopped the
        // indicator gets null even if a last reading exists.
        ComfortIndicator(level, score = if (running) last?.comfortScore else null)
        Text("%.0f km/h".format(speedMs.toKmh()), style = MaterialTheme.typography.headlineMedium)
        // count is this session's tally while total is the stored list, so the two numbers can
        // differ.
        Text("$count leituras nesta sessão · ${total.size} salvas", color = MaterialTheme.colorScheme.onSurfaceVariant)

        // A single button toggles on running: while measuring it stops and turns error-coloured,
        // otherwise it starts.
        Button(
            onClick = { if (running) viewModel.stopMeasurement() else viewModel.startMeasurement() },
            modifier = Modifier.fillMaxWidth().height(58.dp),
            colors = if (running) ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
            else ButtonDefaults.buttonColors(),
        ) { Text(if (running) "Parar medição" else "Iniciar medição", fontSize = 16.sp) }

        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Câmera em tempo real (buracos)", Modifier.weight(1f))
            // The switch shows the flow's value, not local state, so it moves only after the view
            // model updates cameraTempoReal.
            Switch(checked = cameraTempoReal, onCheckedChange = { viewModel.setCameraTempoReal(it) })
        }
        // The charging check runs only while the real-time camera switch is on.
        if (cameraTempoReal) {
            val context = LocalContext.current
            // The battery broadcast is sticky, so registering no receiver just reads its last value.
            val naTomada = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                ?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)?.let { it != 0 } ?: false
            // Tinted secondary when plugged in and error when on battery. naTomada is read during
            // composition, so plugging or unplugging shows only at the next recomposition.
            Card(
                Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = if (naTomada) MaterialTheme.colorScheme.secondaryContainer
                    else MaterialTheme.colorScheme.errorContainer,
                ),
            ) { energiaStatus(naTomada) }
        }
        if (cameraAtiva) {
            // factory creates the PreviewView once, and update hands its surface provider to the
            // view model.
            AndroidView(
                factory = { PreviewView(it) },
                update = { viewModel.anexarPreview(it.surfaceProvider) },
                modifier = Modifier.fillMaxWidth().height(220.dp),
            )
            // Keyed on Unit, so the effect starts once when the preview enters composition. Its
            // disposal runs when cameraAtiva turns false or the screen leaves.
            DisposableEffect(Unit) { cameraPreviewDisposable(viewModel) }
            Text("$fotos fotos de buraco nesta medição", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
