/*
 * Renders a camera mounting guide: a card holding a vector side-view sketch of a car with a phone
 * on its roof, a view cone, the road and a pothole, followed by two titled bullet lists of tips.
 * GuiaMontagemCamera reads three theme colors during composition and hands them to
 * desenharCarroComCelular, a plain function that draws into the Canvas DrawScope. Each tip string
 * goes through Marcador to become one bullet row. The drawing scales with the canvas size, except
 * for marks sized in fixed pixels.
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
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Guia de montagem da câmera: desenho do posicionamento do celular no veículo
 * e dicas sobre onde prendê-lo e como a captura funciona.
 */
@Composable
fun GuiaMontagemCamera(modifier: Modifier = Modifier) {
    // The colors are read here because MaterialTheme.colorScheme is only available during
    // composition, and the Canvas draw block is not composable.
    val corLinha = MaterialTheme.colorScheme.onSurfaceVariant
    val corDestaque = MaterialTheme.colorScheme.primary
    val corVia = MaterialTheme.colorScheme.outline

    Column(modifier = modifier.fillMaxWidth()) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant,
            ),
        ) {
            // Because fillMaxWidth comes first, the 320.dp width is coerced to the full width
            // minus 36.dp of padding. Only the 190.dp height holds, so the sketch's proportions
            // follow the card width.
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(18.dp)
                    .size(320.dp, 190.dp),
            ) {
                // The DrawScope is passed explicitly so the helper can read the real canvas size,
                // which is only known at draw time.
                desenharCarroComCelular(this, corLinha, corDestaque, corVia)
            }
        }

        Text(
            text = "Onde prender o celular",
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 16.dp, bottom = 6.dp),
        )
        // The list order is the display order; each string becomes its own Marcador row.
        listOf(
            "📍 No TETO do veículo (carro, ônibus ou caminhão de lixo), com suporte magnético ou ventosa firme.",
            "📷 Câmera para a FRENTE, inclinada ~20° para baixo: a via deve ocupar o terço inferior da imagem.",
            "🔌 Ligue o carregador — a câmera ligada consome bateria.",
            "🧽 Limpe a lente antes de sair: poeira vira borrão em toda foto.",
            "🚗 O para-brisa também funciona, mas o reflexo do vidro piora a foto.",
        ).forEach { texto -> Marcador(texto) }

        Text(
            text = "Como funciona",
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 14.dp, bottom = 6.dp),
        )
        listOf(
            "A foto é tirada SOZINHA quando o carro passa por um buraco — você não precisa fazer nada.",
            "São no máximo uma foto a cada 8 segundos, para não repetir o mesmo buraco.",
            "As fotos entram na fila e sobem junto com as medições, respeitando sua opção de Wi-Fi.",
            "A posição gravada é a do momento do tranco, não a do disparo da câmera.",
        ).forEach { texto -> Marcador(texto) }
    }
}

/**
 * Lays out one bullet row: a bold dot in the primary color, 8.dp away from the tip text.
 */
@Composable
private fun Marcador(texto: String) {
    // Alignment.Top keeps the dot level with the first line when a long tip wraps.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = "•",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = texto,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.5.sp,
            lineHeight = 19.sp,
        )
    }
}

/**
 * Desenho esquemático (vista lateral): carro com o celular preso no teto e
 * cone de visão inclinado para baixo cobrindo a via.
 *
 * Tudo vetorial, em cores do tema.
 */
private fun desenharCarroComCelular(
    scope: DrawScope,
    corLinha: Color,
    corDestaque: Color,
    corVia: Color,
) {
    // Every position below is a fraction of these canvas pixel sizes. For example, with h = 500
    // px, yChao = 400 and each wheel radius is 37.5.
    val w = scope.size.width
    val h = scope.size.height
    // Stroke widths here are raw pixels rather than dp, so lines look thinner on denser screens.
    val traco = Stroke(width = 2.5f)

    val yChao = h * 0.80f

    // Via: uma linha de piso e uma tracejada de faixa logo abaixo.
    scope.drawLine(
        color = corVia,
        start = Offset(0f, yChao),
        end = Offset(w, yChao),
        strokeWidth = 3f,
    )
    // The dashes are 14 px drawn and 12 px skipped, starting at phase 0.
    val dashEffect = PathEffect.dashPathEffect(floatArrayOf(14f, 12f), 0f)
    scope.drawLine(
        color = corVia.copy(alpha = 0.55f),
        start = Offset(0f, yChao + 12f),
        end = Offset(w, yChao + 12f),
        strokeWidth = 2f,
        pathEffect = dashEffect,
    )

    // Silhueta do carro: preenchimento translúcido e contorno.
    val carro = Path().apply {
        // The outline runs from the bottom-left corner up to hood height, over the roof at 30% of
        // the height and down the back. close() returns along the ground line.
        val x0 = w * 0.10f
        moveTo(x0, yChao)
        lineTo(x0, h * 0.52f)
        lineTo(w * 0.26f, h * 0.52f)
        lineTo(w * 0.34f, h * 0.30f)          // teto
        lineTo(w * 0.66f, h * 0.30f)          // teto
        lineTo(w * 0.74f, h * 0.52f)
        lineTo(w * 0.88f, h * 0.52f)
        lineTo(w * 0.88f, yChao)
        close()
    }
    // The fill goes first so the opaque outline is drawn on top of it.
    scope.drawPath(carro, color = corLinha.copy(alpha = 0.12f))
    scope.drawPath(carro, color = corLinha, style = traco)

    // Rodas.
    val raioRoda = h * 0.075f
    // Wheel centers sit on yChao, so half of each wheel falls below the road line. The smaller hub
    // circles at 45% radius are drawn after, on top.
    scope.drawCircle(corLinha, raioRoda, Offset(w * 0.26f, yChao))
    scope.drawCircle(corLinha, raioRoda, Offset(w * 0.72f, yChao))
    scope.drawCircle(corLinha.copy(alpha = 0.35f), raioRoda * 0.45f, Offset(w * 0.26f, yChao))
    scope.drawCircle(corLinha.copy(alpha = 0.35f), raioRoda * 0.45f, Offset(w * 0.72f, yChao))

    // Celular preso no teto. x aproximado de 0,42 da largura.
    val celularX = w * 0.42f
    // The 18 by 30 px body is centered on celularX. Its top is 26 px above the roof, so its bottom
    // edge ends 4 px below the roof line.
    scope.drawRoundRect(
        color = corDestaque,
        topLeft = Offset(celularX - 9f, h * 0.30f - 26f),
        size = Size(18f, 30f),
        cornerRadius = CornerRadius(4f, 4f),
    )
    // Suporte fixado no teto.
    scope.drawLine(
        color = corLinha,
        start = Offset(celularX, h * 0.30f),
        end = Offset(celularX, h * 0.30f - 4f),
        strokeWidth = 5f,
    )

    // Cone de visão inclinado para baixo: preenchimento translúcido e contorno.
    val cone = Path().apply {
        // The cone leaves the phone's left edge, between 14 and 2 px above the roof, and widens
        // leftward to 2% of the width, from 6 px above to 16 px below the ground. The camera
        // therefore faces left.
        moveTo(celularX - 9f, h * 0.30f - 14f)
        lineTo(w * 0.02f, yChao - 6f)
        lineTo(w * 0.02f, yChao + 16f)
        lineTo(celularX - 9f, h * 0.30f - 2f)
        close()
    }
    scope.drawPath(cone, color = corDestaque.copy(alpha = 0.16f))
    scope.drawPath(cone, color = corDestaque.copy(alpha = 0.50f), style = Stroke(width = 1.5f))

    // Seta indicando o sentido de deslocamento.
    val guia = Path().apply {
        // Each moveTo starts a separate subpath, giving a shaft and two barbs. They meet at the
        // tip at 6% of the width, so the arrow points left, matching the cone.
        moveTo(w * 0.06f, h * 0.14f)
        lineTo(w * 0.20f, h * 0.14f)
        moveTo(w * 0.06f, h * 0.14f)
        lineTo(w * 0.10f, h * 0.10f)
        moveTo(w * 0.06f, h * 0.14f)
        lineTo(w * 0.10f, h * 0.18f)
    }
    scope.drawPath(guia, color = corLinha, style = Stroke(width = 2f))

    // Buraco na via, à frente do carro.
    val reflexo = Path().apply {
        // The pothole is a trapezoid from 6% to 18% of the width, dipping up to 10 px below the
        // ground. It lies under the cone's far end.
        moveTo(w * 0.06f, yChao)
        lineTo(w * 0.09f, yChao + 9f)
        lineTo(w * 0.15f, yChao + 10f)
        lineTo(w * 0.18f, yChao)
        close()
    }
    // This fill uses a fixed color at 75% alpha rather than a theme color, so it does not change
    // with the theme.
    scope.drawPath(reflexo, color = Color(0xFFEA4335).copy(alpha = 0.75f))
}
