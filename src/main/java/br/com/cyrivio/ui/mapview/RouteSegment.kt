/*
 * Pairs one ComfortLevel with the ordered coordinate pairs it covers.
 */
package br.com.cyrivio.ui.mapview

import br.com.cyrivio.domain.model.ComfortLevel

data class RouteSegment(val level: ComfortLevel, val points: List<Pair<Double, Double>>)
