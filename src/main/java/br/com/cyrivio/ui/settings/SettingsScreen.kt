/*
 * Settings screen: it collects seven preference flows from SettingsViewModel as Compose state and
 * sends each change back through the matching setter, so every control shows the value the view
 * model holds rather than keeping its own. The column scrolls vertically because the list can be
 * taller than the screen. Opcao gives each boolean setting a row that toggles as a whole.
 */
package br.com.cyrivio.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel

@Composable
fun SettingsScreen(viewModel: SettingsViewModel = hiltViewModel()) {
    val sensitivity by viewModel.sensitivity.collectAsState()
    val highAccuracy by viewModel.highAccuracy.collectAsState()
    val veiculo by viewModel.veiculo.collectAsState()
    val cameraAuto by viewModel.cameraAuto.collectAsState()
    val urbanVision by viewModel.urbanVision.collectAsState()
    val uploadEnabled by viewModel.uploadEnabled.collectAsState()
    val wifiOnly by viewModel.wifiOnly.collectAsState()

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("Configurações", style = MaterialTheme.typography.titleLarge)

        // The format uses the device locale, so a Portuguese locale shows a comma as the decimal
        // separator.
        Text("Sensibilidade: %.1fx".format(sensitivity))
        // Five steps over 0.5 to 2 give seven positions 0.25 apart; at one decimal, 0.75 shows as
        // 0.8.
        Slider(value = sensitivity, onValueChange = { viewModel.setSensitivity(it) }, valueRange = 0.5f..2f, steps = 5)
        Opcao("GPS de alta precisão", highAccuracy) { viewModel.setHighAccuracy(it) }

        Text("Veículo")
        // The first value of each pair is what is stored and compared; the second is only the
        // label, and a stored value matching neither leaves no button selected.
        val veiculos = listOf("carro" to "Carro", "moto" to "Moto")
        SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
            veiculos.forEachIndexed { i, (valor, rotulo) ->
                SegmentedButton(
                    selected = veiculo == valor,
                    onClick = { viewModel.setVeiculo(valor) },
                    shape = SegmentedButtonDefaults.itemShape(i, veiculos.size),
                    label = { Text(rotulo) },
                )
            }
        }

        Opcao("Foto automática do buraco no impacto", cameraAuto) { viewModel.setCameraAuto(it) }
        Opcao("Visão urbana (confirma buracos em vários quadros)", urbanVision) { viewModel.setUrbanVision(it) }
        Opcao("Enviar medições ao servidor", uploadEnabled) { viewModel.setUploadEnabled(it) }
        Opcao("Enviar só no Wi-Fi", wifiOnly) { viewModel.setWifiOnly(it) }
    }
}

@Composable
private fun Opcao(texto: String, marcado: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row toggles, as a list item with a switch does.
    Row(
        Modifier.fillMaxWidth().toggleable(value = marcado, role = Role.Switch, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(texto, Modifier.weight(1f), fontSize = 15.sp)
        // With no click handler the switch only displays the value, and a tap anywhere reaches the
        // row's toggleable, so one tap triggers one change.
        Switch(checked = marcado, onCheckedChange = null)
    }
}
