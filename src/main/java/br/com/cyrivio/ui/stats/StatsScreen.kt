/*
 * Renders the mileage tab from two view-model StateFlows: `ui`, which carries a RodagemStats and a
 * recommendation list, and the selected period. Tapping a segment calls setPeriod, and the screen
 * recomposes when the view model emits new state. The screen keeps no state of its own apart from
 * scroll position. The distance card passes the same RodagemStats to RodagemBar and to the three
 * LevelRow calls, and formatKm produces every distance string shown. Each recommendation becomes
 * one card, styled by its severity.
 */
package br.com.cyrivio.ui.stats

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import br.com.cyrivio.domain.model.ComfortLevel
import br.com.cyrivio.domain.stats.RecommendationSeverity
import br.com.cyrivio.domain.stats.RodagemStats
import br.com.cyrivio.ui.components.color
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Aba "Rodagem": o KM total rodado com o app e a sua distribuição por nível de conforto,
 * mais as recomendações de cuidados com o veículo derivadas dessa rodagem.
 *
 * A distância é a monitorada pelo app, que pode ser menor que a rodagem real do carro.
 * O disclaimer "estimativa educativa" aparece junto das recomendações.
 */
@Composable
fun StatsScreen(model: StatsViewModel = hiltViewModel()) {
    // collectAsState without an initial value reads the StateFlow's current value, so the first
    // frame already has data. Each later emission triggers recomposition.
    val ui by model.ui.collectAsState()
    val period by model.period.collectAsState()
    // verticalScroll comes before padding, so the 16dp inset belongs to the scrolled content and
    // moves with it.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
    ) {
        Text("Rodagem", style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(bottom = 12.dp))

        SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
            // Segments follow the order of StatsPeriod.entries. itemShape(index, size) rounds only
            // the outer ends of the first and last segment.
            StatsPeriod.entries.forEachIndexed { index, p ->
                SegmentedButton(
                    selected = period == p,
                    onClick = { model.setPeriod(p) },
                    shape = SegmentedButtonDefaults.itemShape(index, StatsPeriod.entries.size),
                    label = { PeriodLabel(p) },
                )
            }
        }
        Spacer(Modifier.height(16.dp))

        // Card de distância total.
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp)) {
                Text(
                    "Distância monitorada",
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // formatKm picks metres or kilometres, so a short total such as 0.25 km shows as
                // "250 m".
                Text(
                    formatKm(ui.stats.totalKm),
                    style = MaterialTheme.typography.displaySmall,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                )
                // When there is no first timestamp, the "since" line is left out. Otherwise the
                // value is read as epoch milliseconds and shown as a day/month/year date in the
                // device's default locale.
                ui.stats.firstTimestamp?.let {
                    val fmt = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                    Text(
                        "desde ${fmt.format(Date(it))}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Spacer(Modifier.height(12.dp))
                RodagemBar(ui.stats)
                Spacer(Modifier.height(12.dp))
                // The rows appear in the same order as the bar's segments. Percentages come
                // precomputed in RodagemStats; nothing is derived from the km values here.
                LevelRow(ComfortLevel.COMFORTABLE, "Confortável", ui.stats.kmGood, ui.stats.pctGood)
                LevelRow(ComfortLevel.MODERATE, "Moderado", ui.stats.kmModerate, ui.stats.pctModerate)
                LevelRow(ComfortLevel.UNCOMFORTABLE, "Desconfortável", ui.stats.kmBad, ui.stats.pctBad)
            }
        }

        Spacer(Modifier.height(16.dp))

        // Cuidados com o veículo.
        Text("Cuidados com o veículo",
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.padding(vertical = 4.dp))
        // An empty list leaves the heading with no cards below it, and the disclaimer still
        // follows.
        ui.recommendations.forEach { rec ->
            val attention = rec.severity == RecommendationSeverity.ATTENTION
            // ATTENTION severity gets the tertiary container and the Build icon. Every other
            // severity gets surfaceVariant and the Info icon.
            Card(
                Modifier.fillMaxWidth().padding(vertical = 4.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (attention) MaterialTheme.colorScheme.tertiaryContainer
                    else MaterialTheme.colorScheme.surfaceVariant,
                ),
            ) {
                Row(Modifier.padding(14.dp), verticalAlignment = Alignment.Top) {
                    // contentDescription is null, so the icon is decorative and the title text
                    // carries the meaning for accessibility.
                    Icon(
                        if (attention) Icons.Outlined.Build else Icons.Outlined.Info,
                        contentDescription = null,
                        tint = if (attention) MaterialTheme.colorScheme.onTertiaryContainer
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.width(10.dp))
                    Column {
                        Text(rec.title, style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(2.dp))
                        Text(rec.detail, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }

        // The disclaimer is always shown, whatever the recommendations contain.
        Spacer(Modifier.height(12.dp))
        Text(
            "⚠️ As sugestões acima são estimativas educativas calculadas a partir da rodagem " +
                "monitorada pelo app — que pode ser menor que a rodagem real do veículo. Elas não " +
                "substituem o plano de manutenção do manual do fabricante nem a avaliação de um mecânico.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(8.dp))
    }
}

/** Barra proporcional à rodagem em cada nível de conforto. */
@Composable
fun RodagemBar(stats: RodagemStats, height: Dp = 12.dp) {
    // A zero or negative total draws an empty grey track. Without this, the Row below would have
    // no segments to fill it.
    if (stats.totalKm <= 0) {
        Box(Modifier.fillMaxWidth().height(height).clip(RoundedCornerShape(50))
            .background(MaterialTheme.colorScheme.surfaceVariant))
        return
    }
    // RoundedCornerShape(50) means 50 percent corners, giving a pill shape. The clip rounds the
    // outer ends of the first and last visible segments.
    Row(Modifier.fillMaxWidth().height(height).clip(RoundedCornerShape(50))) {
        listOf(
            ComfortLevel.COMFORTABLE to stats.kmGood,
            ComfortLevel.MODERATE to stats.kmModerate,
            ComfortLevel.UNCOMFORTABLE to stats.kmBad,
        ).forEach { (level, km) ->
            if (km > 0) {
                // Compose rejects a weight of zero, so zero-km levels are skipped. Width is shared
                // by each segment's fraction of the summed weights. For example, 30, 10 and 0 km
                // give 75% and 25%, with no third segment.
                Box(Modifier.weight(km.toFloat()).fillMaxHeight().background(level.color()))
            }
        }
    }
}

/**
 * Shows one legend row for a comfort level: a coloured dot matching its bar segment, the label,
 * the formatted distance, and the percentage. The percentage sits in a fixed 38dp column so values
 * like "5%" and "100%" line up across the three rows.
 */
@Composable
private fun LevelRow(level: ComfortLevel, label: String, km: Double, pct: Int) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(12.dp).clip(CircleShape).background(level.color()))
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the label all leftover width, which pushes distance and percentage to
        // the row's end.
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        Text(formatKm(km), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(8.dp))
        Text("$pct%", style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.width(38.dp))
    }
}

/** Formata KM em metros/km de forma legível (evita "0.0 km" pra rodagens curtas). */
fun formatKm(km: Double): String = when {
    // Values of 100 km and up become whole km, so 123.6 becomes "124 km". Formatting uses the
    // pt-BR locale, so the decimal separator is a comma.
    km >= 100 -> String.format(Locale("pt", "BR"), "%.0f km", km)
    // Values from 1 to 100 km keep one decimal, so 12.34 becomes "12,3 km". Rounding can reach the
    // boundary: 99.96 becomes "100,0 km". Anything below 1, including negatives, falls through to
    // metres, so 0.4567 becomes "457 m".
    km >= 1 -> String.format(Locale("pt", "BR"), "%.1f km", km)
    else -> String.format(Locale("pt", "BR"), "%.0f m", km * 1000)
}
