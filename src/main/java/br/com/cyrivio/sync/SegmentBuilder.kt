package br.com.cyrivio.sync

import br.com.cyrivio.data.local.entity.ComfortReadingEntity
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

/**
 * Agrupa leituras de conforto em segmentos de mapa.
 */
object SegmentBuilder {

    /** Gap temporal pra separar trips (2 min). */
    const val TRIP_GAP_MS = 120_000L
    /** Gap de distância pra separar trips (500 m). */
    const val TRIP_GAP_M = 500.0
    /** Diferença máxima entre o score da leitura e a média do grupo pra agrupá-la no mesmo segmento. */
    const val MAX_SCORE_SPREAD = 12
    /** Decimais de arredondamento das coordenadas (~0,1 m). */
    const val COORD_DECIMALS = 6
    /** Tolerância (metros) da simplificação Ramer-Douglas-Peucker. */
    const val SIMPLIFY_TOLERANCE_M = 8.0

    /**
     * @param tsStart/tsEnd timestamps originais da primeira/última leitura do segmento.
     */
    data class Segment(
        val score: Int,
        val confidence: Float,
        val tsStart: Long,
        val tsEnd: Long,
        val readings: Int,
        val speedMs: Float,
        val points: List<Pair<Double, Double>>
    )

    fun build(readings: List<ComfortReadingEntity>): List<Segment> {
        if (readings.isEmpty()) return emptyList()
        /**
         * Trip and group splitting compare each reading only with the one before it, so input must
         * be in time order; readings with equal timestamps keep their input order.
         */
        val ordered = readings.sortedBy { it.timestamp }

        // 1) separa em trips
        val trips = mutableListOf<MutableList<ComfortReadingEntity>>()
        for (r in ordered) {
            val current = trips.lastOrNull()
            val last = current?.lastOrNull()
            // A new trip starts when the gap exceeds 2 min or the jump exceeds 500 m; a gap of
            // exactly 120 000 ms stays in the same trip.
            if (current == null || last == null ||
                r.timestamp - last.timestamp > TRIP_GAP_MS ||
                distanceM(last.latitude, last.longitude, r.latitude, r.longitude) > TRIP_GAP_M
            ) {
                trips.add(mutableListOf(r))
            } else {
                current.add(r)
            }
        }

        val segments = mutableListOf<Segment>()
        for (trip in trips) {
            // 2) agrupa por conforto similar (mesmo label + spread de score)
            val groups = mutableListOf<MutableList<ComfortReadingEntity>>()
            for (r in trip) {
                val group = groups.lastOrNull()
                // A reading joins the group only if its label equals the last reading's and its
                // score is within 12 of the group's truncated mean. For example, with scores 70
                // and 75 the mean truncates to 72, so 85 (diff 13) starts a new group.
                val sameGroup = group != null && group.last().comfortLevelName == r.comfortLevelName &&
                    abs(r.comfortScore - group.map { it.comfortScore }.average().toInt()) <= MAX_SCORE_SPREAD
                if (sameGroup) group!!.add(r) else groups.add(mutableListOf(r))
            }

            // 3) fecha a fronteira no meio do caminho até o grupo vizinho,
            // em vez da exata coordenada da leitura.
            groups.forEachIndexed { i, group ->
                val points = mutableListOf<Pair<Double, Double>>()
                // Neighbouring segments share the same midpoint, so they touch end to end with no
                // gap on the map.
                if (i > 0) points.add(midpoint(groups[i - 1].last(), group.first()))
                points.addAll(group.map { it.latitude to it.longitude })
                if (i < groups.size - 1) points.add(midpoint(group.last(), groups[i + 1].first()))
                // The floor avoids division by zero when every confidence is 0; the score then
                // comes out 0.
                val wSum = group.sumOf { it.confidenceScore.toDouble() }.coerceAtLeast(0.001)
                segments.add(
                    Segment(
                        score = (group.sumOf { it.comfortScore * it.confidenceScore.toDouble() } / wSum).toInt().coerceIn(0, 100),
                        confidence = (wSum / group.size).toFloat().coerceIn(0f, 1f),
                        tsStart = group.first().timestamp,
                        tsEnd = group.last().timestamp,
                        readings = group.size,
                        speedMs = group.map { it.speedMs }.average().toFloat(),
                        points = arredondar(simplify(points, SIMPLIFY_TOLERANCE_M))
                    )
                )
            }
        }
        return segments
    }

    private fun midpoint(a: ComfortReadingEntity, b: ComfortReadingEntity) =
        ((a.latitude + b.latitude) / 2) to ((a.longitude + b.longitude) / 2)

    /**
     * Arredonda as coordenadas para [COORD_DECIMALS] casas decimais.
     */
    private fun arredondar(pts: List<Pair<Double, Double>>): List<Pair<Double, Double>> {
        // A factor of 1e6 turns 12.3456789 into 12.345679.
        val factor = 10.0.pow(COORD_DECIMALS)
        return pts.map { (lat, lng) ->
            (Math.round(lat * factor) / factor) to (Math.round(lng * factor) / factor)
        }
    }

    /**
     * Simplificação Ramer-Douglas-Peucker com tolerância em metros: mantém só os vértices
     * que se afastam mais que [tolM] da reta entre os vizinhos mantidos.
     */
    fun simplify(points: List<Pair<Double, Double>>, tolM: Double): List<Pair<Double, Double>> {
        if (points.size <= 2) return points
        val keep = BooleanArray(points.size)
        keep[0] = true
        keep[points.size - 1] = true
        // Uses an explicit stack instead of recursion, so long tracks cannot overflow the call
        // stack.
        val stack = ArrayDeque<Pair<Int, Int>>()
        stack.addLast(0 to points.size - 1)
        while (stack.isNotEmpty()) {
            val (s, e) = stack.removeLast()
            var maxDist = 0.0
            var index = -1
            for (i in s + 1 until e) {
                val d = perpendicularDistM(points[i], points[s], points[e])
                if (d > maxDist) {
                    maxDist = d
                    index = i
                }
            }
            // An index of -1 means every interior point lies on the chord.
            if (index != -1 && maxDist > tolM) {
                keep[index] = true
                stack.addLast(s to index)
                stack.addLast(index to e)
            }
        }
        return points.filterIndexed { i, _ -> keep[i] }
    }

    private fun perpendicularDistM(p: Pair<Double, Double>, a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
        val mPerDegLat = 111_320.0
        // Local flat approximation: a degree of longitude shrinks by the cosine of the mean
        // latitude of the endpoints.
        val mPerDegLng = 111_320.0 * cos(Math.toRadians((a.first + b.first) / 2))
        val px = (p.second - a.second) * mPerDegLng
        val py = (p.first - a.first) * mPerDegLat
        val dx = (b.second - a.second) * mPerDegLng
        val dy = (b.first - a.first) * mPerDegLat
        val lenSq = dx * dx + dy * dy
        if (lenSq == 0.0) return Math.sqrt(px * px + py * py)
        // Clamping t measures distance to the segment, not the infinite line.
        val t = ((px * dx + py * dy) / lenSq).coerceIn(0.0, 1.0)
        val projX = dx * t
        val projY = dy * t
        val distX = px - projX
        val distY = py - projY
        return Math.sqrt(distX * distX + distY * distY)
    }

    /** Distância haversine em metros entre dois pontos lat/lng. */
    fun distanceM(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = 6_371_000.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val s = sin(dLat / 2).let { it * it } +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
            sin(dLon / 2).let { it * it }
        return r * 2 * Math.asin(Math.sqrt(s))
    }
}
