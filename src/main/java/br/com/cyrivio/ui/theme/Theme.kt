/*
 * Light Material 3 colour scheme with primary, secondary and tertiary overridden, plus the four
 * comfort-level colours the level views share; CyriVioTheme applies the scheme to the content it
 * wraps, and unset roles keep lightColorScheme's defaults.
 */
package br.com.cyrivio.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Cores dos níveis de conforto; todas levam texto branco legível por cima. */
val colorComfortable = Color(0xFF2E7D32)
val colorModerate = Color(0xFFE65100)
val colorUncomfortable = Color(0xFFC62828)
val colorUnknown = Color(0xFF616161)

private val esquema = lightColorScheme(
    primary = Color(0xFF1565C0),
    secondary = Color(0xFF00695C),
    tertiary = Color(0xFF6A1B9A),
)

@Composable
fun CyriVioTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = esquema, content = content)
}
