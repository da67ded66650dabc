/*
 * Turns each preferences snapshot into its sensitivity float and forwards it downstream, so each
 * upstream snapshot produces exactly one float, even when the value repeats.
 */
package br.com.cyrivio.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SensitivityFlowCollector(
    private val collector: FlowCollector<Float>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Sem valor salvo, usa sensibilidade padrão de 1.0x.
        val f = value[AppPreferences.Keys.SENSITIVITY] ?: 1.0f
        collector.emit(f)
    }
}
