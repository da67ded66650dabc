/*
 * A named place with its latitude and longitude as doubles.
 */
package br.com.cyrivio.data.remote

data class PlaceResult(val name: String, val lat: Double, val lon: Double)
