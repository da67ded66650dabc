/*
 * Bundles a route's per-level segments, full point list, distance, duration and four percentage
 * shares; comfortIndex may be null.
 */
package br.com.cyrivio.ui.mapview

data class RouteUi(
    val segments: List<RouteSegment>,
    val allPoints: List<Pair<Double, Double>>,
    val distanceM: Double,
    val durationS: Double,
    val pctGood: Int,
    val pctModerate: Int,
    val pctBad: Int,
    val pctUnknown: Int,
    val comfortIndex: Int?,
    val attentionPoints: List<Pair<Double, Double>>
)
