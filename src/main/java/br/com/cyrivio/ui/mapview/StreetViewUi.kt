/*
 * Holds street-view panel state for one coordinate; it starts loading, with image and date unset.
 */
package br.com.cyrivio.ui.mapview

import android.graphics.Bitmap
import br.com.cyrivio.domain.model.ComfortLevel

data class StreetViewUi(
    val lat: Double,
    val lon: Double,
    val level: ComfortLevel,
    val loading: Boolean = true,
    val image: Bitmap? = null,
    val date: String? = null,
)
