/*
 * Two stateless Compose cards for operation screens: a tips card with a bullet per item, and a
 * card for the operation in progress with a full-width stop button. The caller supplies every text
 * and the onEncerrar callback. The cards only lay these out in Material theme colours and keep no
 * state of their own.
 */
package br.com.cyrivio.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Dicas de uso, uma por linha, com marcador. */
@Composable
fun ComoUsarCard(itens: List<String>) {
    Card(
        Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        // spacedBy(6.dp) puts 6 dp between the heading and each tip row, and between consecutive
        // rows.
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Como usar", fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // Each item gets its own row of bullet plus text. An empty list leaves only the
            // heading, and repeated items are shown as many times as they appear.
            itens.forEach { item ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("•", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                    Text(item, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                }
            }
        }
    }
}

/** Cartão da operação em andamento (viagem ou mapeamento), com o botão de encerrar. */
@Composable
fun OperacaoAtivaCard(
    tipoAvatar: String,
    statusRotulo: String,
    tipoNome: String,
    subtitulo: String? = null,
    atualizadoEm: String,
    rotuloBotaoEncerrar: String,
    onEncerrar: () -> Unit,
) {
    Card(
        Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // tipoAvatar is drawn as 34 sp text, not as an image.
                Text(tipoAvatar, fontSize = 34.sp)
                Column {
                    Text(statusRotulo, color = MaterialTheme.colorScheme.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Text(tipoNome, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    // A null subtitle leaves this line out entirely; any other value, even an
                    // empty string, still composes a Text.
                    if (subtitulo != null) Text(subtitulo, fontSize = 14.sp)
                }
            }
            Text(atualizadoEm, color = MaterialTheme.colorScheme.onPrimaryContainer, fontSize = 13.sp)
            // onEncerrar is passed straight to the button, so any confirmation before ending is up
            // to the caller. The error colour and 54 dp height set this action apart from the rest
            // of the card.
            Button(
                onClick = onEncerrar,
                modifier = Modifier.fillMaxWidth().height(54.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
            ) { Text(rotuloBotaoEncerrar, fontSize = 16.sp) }
        }
    }
}
