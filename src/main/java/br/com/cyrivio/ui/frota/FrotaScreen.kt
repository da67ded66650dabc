/*
 * Renders the field-operation screen from one UI state flow collected from the view model, showing
 * a login form, an active-mapping card or a menu of start buttons depending on that state. Every
 * user action calls a view-model method (setEmail, setSenha, entrar, sair, iniciar, encerrar). The
 * composables keep no state of their own apart from scroll position, so any change appears only
 * after the model emits new state. Error and notice lines sit below whichever branch is active,
 * followed by the fixed usage tips.
 */
package br.com.cyrivio.ui.frota

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Login
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import br.com.cyrivio.ui.components.ComoUsarCard
import br.com.cyrivio.ui.components.OperacaoAtivaCard

/**
 * Fixed tips passed to ComoUsarCard at the bottom of the screen in every state, logged in or not.
 */
private val comoUsarFrota = listOf(
    "Prenda o celular no suporte e ligue o carregador — a tela pode ficar apagada.",
    "Inicie ao sair para a rua e encerre ao voltar para a base.",
    "Sem sinal, o app continua tentando: um túnel não derruba o mapeamento.",
    "O veículo é o que a secretaria cadastrou com o SEU número de WhatsApp.",
    "Nenhum dado pessoal é enviado — só a posição do veículo em serviço, e a central guarda apenas a rota do dia.",
)

/**
 * Recomposes whenever model.ui emits. The Column scrolls vertically so the login fields, error
 * lines and tips stay reachable on small screens.
 */
@Composable
fun FrotaScreen(model: FrotaViewModel = hiltViewModel()) {
    // The delegated read subscribes this composable to the flow, so each new FrotaUi triggers
    // recomposition.
    val ui by model.ui.collectAsState()

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Text("Operação em campo", style = MaterialTheme.typography.titleLarge)

        // Only three layouts are possible: logged out shows the form; logged in shows the session
        // header plus either the active card or the menu.
        if (!ui.logado) {
            LoginCard(ui, model)
        } else {
            SessaoCabecalho(ui, model)
            // A non-blank tipo means a mapping is running, so the active card replaces the start
            // menu; an empty or blank tipo shows the menu instead.
            if (ui.tipo.isNotBlank()) EmServicoCard(ui, model)
            else MenuMapeamentos(ui, model)
        }

        // Error and notice are checked independently, so both can show at once; blank strings hide
        // them.
        if (ui.erro.isNotBlank()) {
            Text("⚠️ ${ui.erro}", color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
        }
        if (ui.aviso.isNotBlank()) {
            Text(ui.aviso, color = MaterialTheme.colorScheme.primary, fontSize = 13.sp)
        }

        HorizontalDivider()
        ComoUsarCard(comoUsarFrota)
    }
}

/**
 * Both fields are controlled: each value comes from ui and each keystroke goes through a model
 * setter, so typed text appears only once the model emits it back.
 */
@Composable
private fun LoginCard(ui: FrotaUi, model: FrotaViewModel) {
    Text(
        "Entre com o mesmo e-mail e senha do painel web. O cadastro é feito lá pela sua " +
            "secretaria — o app só abre o que o seu perfil libera.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 14.sp
    )
    OutlinedTextField(
        value = ui.email, onValueChange = { model.setEmail(it) },
        label = { Text("E-mail") }, placeholder = { Text("seu e-mail") }, singleLine = true,
        modifier = Modifier.fillMaxWidth(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
    )
    OutlinedTextField(
        value = ui.senha, onValueChange = { model.setSenha(it) },
        label = { Text("Senha") }, singleLine = true,
        modifier = Modifier.fillMaxWidth(),
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
    )
    // The button is disabled while ui.entrando is true, which blocks repeated taps during a login
    // attempt; the label switches to "Entrando…" at the same time.
    Button(
        onClick = { model.entrar() }, enabled = !ui.entrando,
        modifier = Modifier.fillMaxWidth().height(58.dp)
    ) {
        Icon(Icons.Outlined.Login, null)
        Spacer(Modifier.width(8.dp))
        Text(if (ui.entrando) "Entrando…" else "Entrar", fontSize = 16.sp)
    }
}

/**
 * A blank name falls back to "Sem nome". A missing phone is shown in the error color, since the
 * menu text says the vehicle is found through that phone number.
 */
@Composable
private fun SessaoCabecalho(ui: FrotaUi, model: FrotaViewModel) {
    Card(Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
        Row(Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(ui.nome.ifBlank { "Sem nome" }, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text(
                    if (ui.telefone.isNotBlank()) "📱 ${ui.telefone}"
                    else "Sem telefone no cadastro — peça no painel",
                    color = if (ui.telefone.isNotBlank())
                        MaterialTheme.colorScheme.onSurfaceVariant
                    else MaterialTheme.colorScheme.error,
                    fontSize = 12.sp
                )
            }
            TextButton(onClick = { model.sair() }) { Text("Sair") }
        }
    }
}

/**
 * Any tipo other than "escolar" or "publico", including "viatura", gets the police-car avatar.
 */
@Composable
private fun EmServicoCard(ui: FrotaUi, model: FrotaViewModel) {
    val tipoRot = when (ui.tipo) {
        "escolar" -> "🚌"
        "publico" -> "🚍"
        else -> "🚓"
    }
    // Joining with a space and trimming avoids stray spaces when one part is blank, e.g. rotulo
    // "Linha 3" with an empty prefixo gives "Linha 3".
    val tipoNome = (ui.rotulo + " " + ui.prefixo).trim()
    // The 15 s interval here is fixed display text; it is not read from state.
    OperacaoAtivaCard(
        tipoAvatar = tipoRot,
        statusRotulo = "MAPEANDO",
        tipoNome = tipoNome,
        atualizadoEm = "${ui.posicoesEnviadas} posições enviadas · atualizando a cada 15 s",
        rotuloBotaoEncerrar = "Encerrar mapeamento",
        onEncerrar = { model.encerrar() },
    )
}

/**
 * With an empty permission list, a warning card is shown instead of buttons. If the list is
 * non-empty but none of the three keys pass model.pode, no button and no warning are shown.
 */
@Composable
private fun MenuMapeamentos(ui: FrotaUi, model: FrotaViewModel) {
    Text(
        "O que o seu perfil libera — o veículo é encontrado pelo seu telefone:",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 13.sp
    )
    if (ui.permissoes.isEmpty()) {
        Card(
            Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
        ) {
            Column(Modifier.padding(10.dp)) {
                Text("Sem permissão de mapeamento", fontWeight = FontWeight.Bold)
                Text(
                    "Peça ao administrador para liberar o ${"aplicativo.mapeamento"}.*",
                    fontSize = 13.sp
                )
            }
        }
        // The early return keeps the permission checks below from running when there is nothing to
        // check.
        return
    }

    // Cada botão aparece só se o perfil tiver a permissão correspondente.
    if (model.pode("aplicativo.mapeamento.transporte_publico")) {
        // carregando marks only the button whose type is being started, while enabled turns off
        // all three as long as iniciando is non-blank. For example, iniciando "escolar" shows
        // "Iniciando…" on the school button and disables the public and patrol buttons too.
        BotaoMapeamento("🚍", "Iniciar mapeamento do transporte público",
            carregando = ui.iniciando == "publico",
            enabled = ui.iniciando.isBlank(),
            onClick = { model.iniciar("publico") })
    }
    if (model.pode("aplicativo.mapeamento.transporte_escolar")) {
        BotaoMapeamento("🚌", "Iniciar mapeamento do transporte escolar",
            carregando = ui.iniciando == "escolar",
            enabled = ui.iniciando.isBlank(),
            onClick = { model.iniciar("escolar") })
    }
    if (model.pode("aplicativo.mapeamento.viatura")) {
        BotaoMapeamento("🚓", "Iniciar mapeamento da viatura",
            carregando = ui.iniciando == "viatura",
            enabled = ui.iniciando.isBlank(),
            onClick = { model.iniciar("viatura") })
    }
}

/**
 * The text takes the remaining width with weight(1f) and is start-aligned, so the emoji stays at
 * the left and long labels wrap inside the button.
 */
@Composable
private fun BotaoMapeamento(
    emoji: String, texto: String, carregando: Boolean, enabled: Boolean, onClick: () -> Unit
) {
    Button(
        onClick = onClick, enabled = enabled,
        modifier = Modifier.fillMaxWidth().height(62.dp)
    ) {
        Text(emoji, fontSize = 22.sp)
        Spacer(Modifier.width(10.dp))
        Text(
            if (carregando) "Iniciando…" else texto,
            fontSize = 15.sp, modifier = Modifier.weight(1f),
            textAlign = TextAlign.Start
        )
    }
}
