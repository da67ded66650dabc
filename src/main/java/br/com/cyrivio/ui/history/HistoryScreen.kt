/*
 * Shows every reading from HistoryViewModel with its time, comfort colour and label, score and
 * speed. Buttons above the list export the readings as CSV or JSON, or delete them all. Each
 * export passes back an Intent that this screen starts from its own context. Deletion goes through
 * a confirmation dialog held in local state, and both the list and the count follow the view
 * model's readings flow.
 */
package br.com.cyrivio.ui.history

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import br.com.cyrivio.ui.components.color
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun HistoryScreen(viewModel: HistoryViewModel = hiltViewModel()) {
    val readings by viewModel.readings.collectAsState()
    val context = LocalContext.current
    // Local flag for the delete dialog; it survives recomposition but resets when the screen
    // leaves composition.
    var confirmar by remember { mutableStateOf(false) }
    // Built once and reused for every row. The pattern fixes day/month/year order whatever the
    // locale.
    val fmt = remember { SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()) }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Histórico", style = MaterialTheme.typography.titleLarge)
        // Counts the readings the flow currently holds; an empty list shows "0 leituras".
        Text("${readings.size} leituras", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The view model builds the export and hands its Intent to this callback, which starts
            // it with the composable's context.
            OutlinedButton(onClick = { viewModel.exportCsv { context.startActivity(it) } }) { Text("Exportar CSV") }
            OutlinedButton(onClick = { viewModel.exportJson { context.startActivity(it) } }) { Text("Exportar JSON") }
            // Disabled while the list is empty, so the dialog never opens with nothing to delete.
            TextButton(onClick = { confirmar = true }, enabled = readings.isNotEmpty()) { Text("Limpar") }
        }
        HorizontalDivider()
        LazyColumn(Modifier.fillMaxSize()) {
            // Keyed by reading id so rows keep their identity as readings arrive or are removed.
            // LazyColumn throws on duplicate keys, so ids must be unique.
            items(readings, key = { it.id }) { r ->
                Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(12.dp).clip(CircleShape).background(r.comfortLevel.color()))
                    Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
                        Text(fmt.format(Date(r.timestamp)), fontSize = 13.sp)
                        Text(r.comfortLevel.label, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    Text("${r.comfortScore}", fontWeight = FontWeight.Bold)
                    // Rounded to whole km/h, so 12.6 appears as "13 km/h".
                    Text("%.0f km/h".format(r.speedKmh), Modifier.padding(start = 10.dp), fontSize = 13.sp)
                }
            }
        }
    }

    // Only the confirm button deletes, and it closes the dialog in the same click. Dismissing or
    // Cancelar leaves the readings untouched.
    if (confirmar) {
        AlertDialog(
            onDismissRequest = { confirmar = false },
            title = { Text("Apagar todas as leituras?") },
            text = { Text("As leituras ainda não enviadas também serão apagadas.") },
            confirmButton = {
                TextButton(onClick = { viewModel.clearAll(); confirmar = false }) { Text("Apagar") }
            },
            dismissButton = { TextButton(onClick = { confirmar = false }) { Text("Cancelar") } },
        )
    }
}
