package br.com.cyrivio.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SensitivityFlowCollector<T>(
    private val collector: FlowCollector<Float>,
) : FlowCollector<T> {
    /**
     * Upstream values must be Preferences; any other T fails this cast.
     */
    override suspend fun emit(value: T) {
        // Sem valor salvo, usa sensibilidade padrão de 1.0x.
        val f = (value as Preferences)[AppPreferences.Keys.SENSITIVITY] ?: 1.0f
        collector.emit(f)
    }
}
