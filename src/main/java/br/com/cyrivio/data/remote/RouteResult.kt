/*
 * Bundles a route's Double-pair point list with its distance and duration.
 */
package br.com.cyrivio.data.remote

import kotlin.Pair

data class RouteResult(
    val points: List<Pair<Double, Double>>,
    val distanceM: Double,
    val durationS: Double,
)
