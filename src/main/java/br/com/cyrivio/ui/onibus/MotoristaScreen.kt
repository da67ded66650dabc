/*
 * Compose screen for driver mode that draws everything from one UI state read from the view model
 * and sends every user action back to that model. While no trip is active it shows a form for the
 * line code and an optional vehicle prefix, with a button that calls assumirLinha. Once the model
 * reports an active line it shows a status card whose action calls encerrarViagem. Errors, notices
 * and usage tips appear below either view.
 */
package br.com.cyrivio.ui.onibus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel

import br.com.cyrivio.ui.components.ComoUsarCard
import br.com.cyrivio.ui.components.OperacaoAtivaCard

/** Modo motorista: um toque para começar/encerrar a viagem. O celular vira a
 *  fonte da posição do ônibus. */
@Composable
fun MotoristaScreen(model: MotoristaViewModel = hiltViewModel()) {
    // collectAsState recomposes the screen each time the model's ui flow emits, so every field
    // below comes from the same snapshot.
    val ui by model.ui.collectAsState()
    // A trip counts as active only when linhaAtiva holds non-whitespace text: "108" switches to
    // the card, while "" or "  " keeps the form, so the model alone decides which view appears.
    val emViagem = ui.linhaAtiva.isNotBlank()

    // Scrolling keeps the form, messages and tips reachable when they are taller than the screen.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("Modo motorista", style = MaterialTheme.typography.titleLarge)

        if (!emViagem) {
            Text(
                "Informe o código da linha que a central passou. Enquanto a viagem " +
                    "estiver ativa, os passageiros veem este ônibus no mapa e recebem " +
                    "a previsão de chegada.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
            )
            OutlinedTextField(
                value = ui.codigo,
                onValueChange = { model.setCodigo(it.uppercase()) },
                label = { Text("Código da linha") },
                placeholder = { Text("ex.: 108") },
                isError = ui.erro.isNotBlank(),
                // O código da linha vai em maiúsculas; o teclado já sugere letras maiúsculas.
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = ui.prefixo,
                onValueChange = { model.setPrefixo(it) },
                label = { Text("Prefixo do carro (opcional)") },
                placeholder = { Text("ex.: 4512") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Button(
                onClick = { model.assumirLinha() },
                enabled = !ui.enviando,
                modifier = Modifier.fillMaxWidth().height(58.dp),
            ) {
                Icon(Icons.Outlined.PlayArrow, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text(if (ui.enviando) "Entrando…" else "Iniciar viagem", fontSize = 16.sp)
            }
        } else {
            OperacaoAtivaCard(
                "🚌",
                "EM VIAGEM",
                ui.linhaAtiva,
                ui.prefixo.takeIf { it.isNotBlank() }?.let { "Carro $it" },
                "${ui.posicoesEnviadas} posições enviadas · atualizando a cada 15 s",
                "Encerrar viagem",
                { model.encerrarViagem() },
            )
        }

        // Error and notice lines sit outside the if/else, so messages from starting or ending a
        // trip show under whichever view is active.
        if (ui.erro.isNotBlank()) Text("⚠️ ${ui.erro}", color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
        if (ui.aviso.isNotBlank()) Text(ui.aviso, color = MaterialTheme.colorScheme.primary, fontSize = 13.sp)

        HorizontalDivider()
        // The tips render in both states, below the divider.
        ComoUsarCard(
            listOf(
                "Prenda o celular no suporte e ligue o carregador — a tela pode ficar apagada.",
                "Inicie a viagem ao sair da garagem e encerre ao terminar o turno.",
                "Sem sinal, o app continua tentando: a viagem não cai por causa de um túnel.",
                "Nenhum dado pessoal é enviado — só a posição do veículo em serviço.",
            ),
        )
    }
}
