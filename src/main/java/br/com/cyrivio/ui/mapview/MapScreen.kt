/*
 * Route comfort map screen built on MapViewModel's single ui state: a destination search, the
 * places found, one card per route, a drawing of the selected route and a photo dialog. Every
 * action goes back to the model (setQuery, search, choose, select, openStreetView,
 * closeStreetView), and the model emits a new ui value that recomposes the screen. RouteCanvas
 * projects latitude and longitude onto a centred square and maps a tap back to the nearest route
 * point. StreetViewDialog shows a spinner, an image or a no-photo message from that same state.
 */
package br.com.cyrivio.ui.mapview

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import br.com.cyrivio.domain.model.ComfortLevel
import br.com.cyrivio.ui.components.color
import java.util.Locale

@Composable
fun MapScreen(model: MapViewModel = hiltViewModel()) {
    // Everything on the screen derives from this one value; no local Compose state is kept.
    val ui by model.ui.collectAsState()

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Mapa de conforto", style = MaterialTheme.typography.titleLarge)
        // A controlled field: each keystroke goes to setQuery, and the text shown is whatever
        // ui.query holds next.
        OutlinedTextField(
            value = ui.query,
            onValueChange = { model.setQuery(it) },
            label = { Text("Para onde?") },
            singleLine = true,
            trailingIcon = {
                IconButton(onClick = { model.search() }) { Icon(Icons.Filled.Search, "Buscar") }
            },
            modifier = Modifier.fillMaxWidth(),
        )
        if (ui.loading) CircularProgressIndicator()
        // A blank or whitespace-only message is hidden.
        if (ui.message.isNotBlank()) Text(ui.message, color = MaterialTheme.colorScheme.error, fontSize = 13.sp)

        // Tapping a place hands it to choose(); this list is what the model last put in ui.places.
        ui.places.forEach { place ->
            Text(
                place.name,
                Modifier.fillMaxWidth().clickable { model.choose(place) }.padding(vertical = 8.dp),
                fontSize = 14.sp,
            )
        }

        // The highlighted card is the one whose index equals ui.selected, and a tap reports only
        // its index.
        ui.routes.forEachIndexed { i, route ->
            RouteCard(i, route, selected = i == ui.selected, onClick = { model.select(i) })
        }
        // getOrNull turns an out-of-range selection, such as an empty route list, into drawing
        // nothing rather than throwing.
        ui.routes.getOrNull(ui.selected)?.let { route ->
            RouteCanvas(route) { lat, lon, level -> model.openStreetView(lat, lon, level) }
            // Each attention point is a latitude and longitude pair. Labels count from 1, and the
            // photo always opens with the UNCOMFORTABLE level.
            route.attentionPoints.forEachIndexed { i, (lat, lon) ->
                Text(
                    "⚠️ Ponto de atenção ${i + 1} — ver foto",
                    Modifier.fillMaxWidth()
                        .clickable { model.openStreetView(lat, lon, ComfortLevel.UNCOMFORTABLE) }
                        .padding(vertical = 6.dp),
                    color = ComfortLevel.UNCOMFORTABLE.color(),
                )
            }
        }
    }

    // The dialog shows whenever ui.streetView is non-null, and closing goes through the model
    // instead of local state.
    ui.streetView?.let { sv -> StreetViewDialog(sv) { model.closeStreetView() } }
}

/**
 * One card per route: its summary line, the comfort index and the share of each comfort level; a
 * tap on the card selects the route.
 */
@Composable
private fun RouteCard(index: Int, route: RouteUi, selected: Boolean, onClick: () -> Unit) {
    Card(
        Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(
            containerColor = if (selected) MaterialTheme.colorScheme.primaryContainer
            else MaterialTheme.colorScheme.surfaceVariant,
        ),
    ) {
        Column(Modifier.padding(12.dp)) {
            // Formatted with the pt-BR locale: 12345 m and 1500 s print "Rota 1 · 12,3 km · 25
            // min".
            Text(
                String.format(Locale("pt", "BR"), "Rota %d · %.1f km · %.0f min",
                    index + 1, route.distanceM / 1000, route.durationS / 60),
                fontWeight = FontWeight.Bold,
            )
            // A null comfortIndex shows "sem dados" instead of a number.
            Text("Índice de conforto: ${route.comfortIndex ?: "sem dados"}")
            // The four shares are shown exactly as given; nothing here checks that they add up to
            // 100.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("${route.pctGood}% bom", color = ComfortLevel.COMFORTABLE.color(), fontSize = 13.sp)
                Text("${route.pctModerate}% regular", color = ComfortLevel.MODERATE.color(), fontSize = 13.sp)
                Text("${route.pctBad}% ruim", color = ComfortLevel.UNCOMFORTABLE.color(), fontSize = 13.sp)
                Text("${route.pctUnknown}% sem dados", color = ComfortLevel.UNKNOWN.color(), fontSize = 13.sp)
            }
        }
    }
}

/** Desenho da rota nas cores dos níveis; um toque abre a foto do ponto mais próximo. */
@Composable
private fun RouteCanvas(route: RouteUi, onPoint: (Double, Double, ComfortLevel) -> Unit) {
    val pts = route.allPoints
    // An empty route draws nothing and sets up no tap handling.
    if (pts.isEmpty()) return
    val minLat = pts.minOf { it.first }; val maxLat = pts.maxOf { it.first }
    val minLon = pts.minOf { it.second }; val maxLon = pts.maxOf { it.second }
    // One span for both axes keeps the route's proportions inside the square. A single point or
    // identical points give span 0, which is replaced by 1.0 to avoid dividing by zero.
    val span = maxOf(maxLat - minLat, maxLon - minLon).takeIf { it > 0 } ?: 1.0
    // The route fits the largest centred square of the area, north up.
    fun projetar(p: Pair<Double, Double>, w: Float, h: Float): Offset {
        // lado leaves 12 px on each side. On a 1000×520 canvas, lado = 496 and x starts at (1000 −
        // 496) / 2 = 252. The point at maxLat lands at y = (520 − 496) / 2 = 12, since latitude is
        // subtracted from maxLat.
        val lado = minOf(w, h) - 24f
        return Offset(
            (w - lado) / 2 + ((p.second - minLon) / span * lado).toFloat(),
            (h - lado) / 2 + ((maxLat - p.first) / span * lado).toFloat(),
        )
    }

    Canvas(
        Modifier.fillMaxWidth().height(260.dp).pointerInput(route) {
            // Picks, among all segment points, the one closest to the tap in squared pixel
            // distance and reports it with its segment's level. minBy keeps the first of equal
            // distances, so at a point shared by two segments the earlier segment's level wins.
            detectTapGestures { toque ->
                val (p, nivel) = route.segments.flatMap { s -> s.points.map { it to s.level } }
                    .minBy { (p, _) -> (projetar(p, size.width.toFloat(), size.height.toFloat()) - toque).getDistanceSquared() }
                onPoint(p.first, p.second, nivel)
            }
        },
    ) {
        // Each segment is drawn as straight lines between consecutive points in its level's
        // colour, and round caps smooth the joints. A segment with a single point draws nothing.
        route.segments.forEach { seg ->
            seg.points.zipWithNext { a, b ->
                drawLine(
                    seg.level.color(),
                    projetar(a, size.width, size.height),
                    projetar(b, size.width, size.height),
                    strokeWidth = 8f,
                    cap = StrokeCap.Round,
                )
            }
        }
    }
}

@Composable
private fun StreetViewDialog(sv: StreetViewUi, onClose: () -> Unit) {
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { TextButton(onClick = onClose) { Text("Fechar") } },
        title = { Text("Foto do ponto · ${sv.level.label}") },
        text = {
            when {
                // Checked in order: loading wins even if an image is present. Next comes an image
                // with its date when there is one, and otherwise the no-photo message.
                sv.loading -> CircularProgressIndicator()
                sv.image != null -> Column {
                    // The image is drawn at the full width of the dialog.
                    Image(sv.image.asImageBitmap(), contentDescription = "Foto do ponto", Modifier.fillMaxWidth())
                    sv.date?.let { Text("Foto de $it", fontSize = 12.sp) }
                }
                else -> Text("Ainda não há foto perto deste ponto.")
            }
        },
    )
}
