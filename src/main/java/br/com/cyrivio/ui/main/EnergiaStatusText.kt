/*
 * Shows a one-line power status banner whose message and text colour both depend on whether the
 * phone is on external power.
 */
package br.com.cyrivio.ui.main

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Faixa informativa: tomada → "pronto para mapear"; bateria → "conecte à tomada". */
@Composable
fun energiaStatus(naTomada: Boolean) {
    // On battery the text takes the error-container colour to warn that the open camera drains
    // charge; on power it uses the secondary-container colour.
    Text(
        text = if (naTomada)
            "🔌 Energia conectada — pronto para mapear."
        else "🔌 Ligue o celular a uma fonte de energia (tomada 12 V ou USB do veículo). " +
                "Com a câmera aberta o tempo todo, a bateria desce rápido.",
        modifier = Modifier.padding(10.dp),
        style = MaterialTheme.typography.bodySmall,
        color = if (naTomada) MaterialTheme.colorScheme.onSecondaryContainer
                else MaterialTheme.colorScheme.onErrorContainer
    )
}
