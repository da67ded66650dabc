/*
 * Renders the motorcycle-mode guide screen: a card holding a canvas with a line drawing, then
 * sections of bold headings and bulleted tips. GuiaMoto builds the column, Titulo and Item give
 * every heading and bullet the same styling, and desenharCapacete paints the drawing. Theme
 * colours are read once in GuiaMoto and passed into the drawing as plain values, because a
 * DrawScope extension is not composable and cannot read MaterialTheme itself.
 */
package br.com.cyrivio.ui.camera

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Orientação do usuário do modo moto.
 *
 * Um capacete desenhado de perfil mostra onde prender o celular. Em seguida vêm as dicas de
 * fixação, a explicação de por que a moto não mede conforto e o aviso sobre a velocidade.
 */
@Composable
fun GuiaMoto(modifier: Modifier = Modifier) {
    // cor is reused at several alphas for every outline and fill in the drawing; acento colours
    // only the phone rectangle.
    val cor = MaterialTheme.colorScheme.onSurfaceVariant
    val acento = MaterialTheme.colorScheme.primary

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant,
            ),
        ) {
            // fillMaxWidth comes before size, so the width is already fixed when size runs and its
            // 320 dp is coerced to the card width minus 18 dp per side; only the 200 dp height
            // takes effect.
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(18.dp)
                    .size(width = 320.dp, height = 200.dp),
            ) {
                // Most shapes are placed as fractions of the canvas size, so they scale with it;
                // the phone, support and hole offsets are raw pixels and do not.
                desenharCapacete(cor, acento)
            }
        }

        // Each heading adds 16 dp above itself, which is what separates the sections.
        Titulo("Onde prender o celular")
        Item("🪖 No TOPO do capacete, deitado, com suporte próprio de capacete (base adesiva 3M).")
        Item("📷 Câmera para a frente — se usar também a foto automática do buraco.")
        Item("🔒 Confira o travamento antes de sair. Nunca prenda só com elástico e não deixe fio solto.")
        Item("🏍️ Alternativa mais segura: suporte de guidão COM amortecedor — a vibração da moto pode danificar a câmera do aparelho.")

        Titulo("Por que a moto não mede conforto")
        Item("A moto desvia do buraco. Se ela medisse conforto, a rua apareceria melhor do que é justamente onde tem defeito.")
        Item("Então, em modo moto, o app envia SÓ os buracos que você engolir — e eles entram no mapa como pontos de atenção.")
        Item("Um mesmo buraco relatado por motos diferentes vira 'confirmado' no mapa; um relato só fica como 'possível'.")

        Titulo("Velocidade importa para a qualidade")
        Item(
            "Acima de 60 km/h a detecção perde confiabilidade: a suspensão e o seu corpo filtram o impacto, " +
                "e o buraco passa despercebido. A velocidade vai junto de cada registro, então a central sabe " +
                "o quanto confiar em cada um.",
        )
    }
}

@Composable
private fun Titulo(texto: String) {
    // Titulo is the only text with an explicit size and weight; its colour comes from the
    // surrounding default.
    Text(
        text = texto,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = 16.dp, bottom = 6.dp),
    )
}

@Composable
private fun Item(texto: String) {
    // Keeping the bullet in its own Text lets wrapped lines stay indented past it, and top
    // alignment keeps the bullet level with the first line.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text("•", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
        Text(
            text = texto,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.5.sp,
            lineHeight = 19.sp,
        )
    }
}

/** Capacete de perfil com o celular no topo, desenhado em traço. */
private fun DrawScope.desenharCapacete(cor: Color, acento: Color) {
    // w and h are canvas pixels, not dp.
    val w = size.width
    val h = size.height
    val traco = Stroke(width = 2.5f)

    // Cabeça (círculo).
    val cx = w * 0.42f
    val cy = h * 0.52f
    // The radius depends on height only, so the head stays round at any width; with h = 600 px, r
    // = 156 px and cy = 312 px. The phone and its support hang off cy - r, the top of this circle:
    // the phone spans from cy - r - 16 to cy - r - 3, and the support line runs along cy - r - 3,
    // touching the phone's bottom edge.
    val r = h * 0.26f
    // The fill is drawn before the stroke so the outline stays on top.
    drawCircle(color = cor.copy(alpha = 0.10f), radius = r, center = Offset(cx, cy))
    drawCircle(color = cor, radius = r, center = Offset(cx, cy), style = traco)

    // Casco: forma fechada sobre a metade esquerda da cabeça.
    val casco = Path().apply {
        // Every point is an offset from the head centre scaled by r, so the shell follows the
        // head's size.
        moveTo(cx - r * 0.98f, cy - r * 0.12f)
        quadraticBezierTo(cx - r * 0.55f, cy - r * 0.62f, cx - r * 0.05f, cy - r * 0.50f)
        lineTo(cx - r * 0.10f, cy + r * 0.20f)
        quadraticBezierTo(cx - r * 0.60f, cy + r * 0.34f, cx - r * 0.98f, cy + r * 0.10f)
        close()
    }
    drawPath(casco, color = cor.copy(alpha = 0.22f))
    drawPath(casco, color = cor, style = Stroke(width = 2.0f))

    // Celular deitado no topo do capacete.
    drawRoundRect(
        color = acento,
        topLeft = Offset(cx - 26f, cy - r - 16f),
        size = androidx.compose.ui.geometry.Size(52f, 13f),
        cornerRadius = androidx.compose.ui.geometry.CornerRadius(3f, 3f),
    )
    // Base do suporte, logo abaixo do celular.
    drawLine(
        color = cor,
        start = Offset(cx - 20f, cy - r - 3f),
        end = Offset(cx + 20f, cy - r - 3f),
        strokeWidth = 4f,
    )

    // Curva descendo de sob a cabeça até perto do chão.
    val strap = Path().apply {
        moveTo(cx - r * 0.5f, cy + r * 0.95f)
        // The curve ends at 0.95 h, just below the 0.93 h ground line, so it runs into the ground.
        quadraticBezierTo(cx + r * 0.2f, cy + r * 1.5f, cx + r * 1.5f, h * 0.95f)
    }
    drawPath(strap, color = cor, style = Stroke(width = 3.5f))

    // Haste com ponta arredondada, à esquerda.
    val ombroX = w * 0.20f
    val ombroY = h * 0.60f
    // The rod runs up from (0.10 w, 0.72 h) to (0.20 w, 0.60 h), and a 5 px dot caps its upper
    // end.
    drawLine(color = cor, start = Offset(w * 0.10f, h * 0.72f), end = Offset(ombroX, ombroY), strokeWidth = 3.0f)
    drawCircle(color = cor, radius = 5f, center = Offset(ombroX, ombroY))

    // Seta apontando para a esquerda, no alto.
    val camX = w * 0.06f
    val camY = h * 0.16f
    // Each of the three segments restarts at the same tip with moveTo, so the shaft and both barbs
    // meet there. The path is only stroked, so its open segments are never filled.
    val camera = Path().apply {
        moveTo(camX, camY)
        lineTo(camX + w * 0.16f, camY)
        moveTo(camX, camY)
        lineTo(camX + w * 0.05f, camY - h * 0.05f)
        moveTo(camX, camY)
        lineTo(camX + w * 0.05f, camY + h * 0.05f)
    }
    drawPath(camera, color = cor, style = Stroke(width = 2.0f))

    // Linha do chão.
    drawLine(
        color = cor.copy(alpha = 0.5f),
        start = Offset(0f, h * 0.93f),
        end = Offset(w, h * 0.93f),
        strokeWidth = 3f,
    )
    // Buraco no chão, à direita.
    val buraco = Path().apply {
        // The hole spans 0.60 w to 0.76 w and dips 8–9 px below the ground line. close() joins it
        // back along that line.
        moveTo(w * 0.60f, h * 0.93f)
        lineTo(w * 0.64f, h * 0.93f + 8f)
        lineTo(w * 0.72f, h * 0.93f + 9f)
        lineTo(w * 0.76f, h * 0.93f)
        close()
    }
    // This is the one colour not taken from the theme.
    drawPath(buraco, color = Color(0xFFB71C1C).copy(alpha = 0.8f))
}
